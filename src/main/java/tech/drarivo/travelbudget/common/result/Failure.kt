/*
 * A failed Result holding an error; its success type is Nothing, so it fits any Result.
 */
package tech.drarivo.travelbudget.common.result

data class Failure<out ErrorT>(val error: ErrorT) : Result<ErrorT, Nothing>()
