/*
 * A sealed outcome type with exactly two subclasses, Failure and Success. It offers null-returning
 * accessors and map, which transforms only Success values.
 */
package tech.drarivo.travelbudget.common.result

sealed class Result<out ErrorT, out SuccessT> {


    val valueOrNull: SuccessT?
        get() = when (this) {
            is Success -> this.value
            is Failure -> null
        }

    val errorOrNull: ErrorT?
        get() = when (this) {
            is Success -> null
            is Failure -> error
        }

    val isNetworkError: Boolean
        get() = errorOrNull is ApiError.NetworkError

    /**
     * A Failure is returned as the same object; its Nothing success type lets it stand as
     * Result<ErrorT, V>.
     */
    fun <V> map(mapper: (value: SuccessT) -> V): Result<ErrorT, V> {
        return when (this) {
            is Failure -> this
            is Success -> Success(mapper(value))
        }
    }

    val isSuccess: Boolean
        get() = this is Success
}
