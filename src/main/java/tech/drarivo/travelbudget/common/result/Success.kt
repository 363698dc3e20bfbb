/*
 * A successful Result holding a value; its error type is Nothing, so it fits any Result.
 */
package tech.drarivo.travelbudget.common.result

data class Success<out SuccessT>(val value: SuccessT) : Result<Nothing, SuccessT>()
