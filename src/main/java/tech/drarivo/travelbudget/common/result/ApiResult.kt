/*
 * Turns Retrofit responses into Result values whose failures are ApiError. toResult checks status
 * codes in order: success first, then 400, then a 404 on DELETE counted as success, then 5xx, and
 * finally the caller's converter for anything else. IOExceptions in the stream become
 * NetworkError, and all other throwables still propagate.
 */
package tech.drarivo.travelbudget.common.result

import io.reactivex.Single
import java.io.IOException
import retrofit2.Response
import timber.log.Timber

/**
 * Returns the typed error only for a Failure wrapping ApplicationError; network and unrecoverable
 * errors give null. The cast to ErrorT is unchecked.
 */
fun <ErrorT> Result<ApiError<ErrorT>, *>.applicationErrorOrNull(): ErrorT? {
    return when (this) {
        is Success -> null
        is Failure -> (this.error as? ApiError.ApplicationError<*>)?.error as? ErrorT
    }
}

fun <ResultT, ApplicationErrorT> Single<Response<ResultT>>.toResult(platformErrorConverter: (Response<ResultT>) -> ApplicationErrorT?): Single<Result<ApiError<ApplicationErrorT>, ResultT>> {
    return map<Result<ApiError<ApplicationErrorT>, ResultT>> { response ->
        when {
            response.isSuccessful -> Success(response.body() ?: fallbackResponseBody(response))
            response.code() == 400 -> Failure(ApiError.UnrecoverableError.BadRequest(response))
            response.code() == 404 && response.isDeleteRequest() -> {
                // The response has code 404, but it's a delete request, which should be seen as a success.
                Success(response.body() ?: fallbackResponseBody(response))
            }
            response.code() in 500..599 -> Failure(ApiError.UnrecoverableError.Internal)
            else -> Failure(ApiError.ApplicationError(platformErrorConverter(response) ?: throw IllegalArgumentException("Can't convert $response")))
        }
    }.onErrorReturn { throwable ->
        when (throwable) {
            is IOException -> Failure(ApiError.NetworkError(throwable))
            else -> throw throwable
        }
    }.doOnSuccess { result ->
        if (result is Failure) Timber.w("API call failed")
    }
}

/**
 * Supplies a body when Retrofit gave none. It returns Unit for 204 or for a 404 on DELETE; any
 * other null body, such as a 200 with no content, throws and fails the Single.
 */
private fun <T> fallbackResponseBody(response: Response<*>): T {
    if (response.code() == 204 || (response.code() == 404 && response.isDeleteRequest())) {
        return Unit as T // Only responses without a body reach this, so the expected type is Unit
    } else {
        throw IllegalStateException("Response body was null")
    }
}

private fun Response<*>.isDeleteRequest() = raw().request().method() == "DELETE"
