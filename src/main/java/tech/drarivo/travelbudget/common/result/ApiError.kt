/*
 * Classifies why an API call failed: IO failure, a typed application error, or an unrecoverable
 * bad request or server error. Cases without an application error use Nothing, so they fit any
 * ApiError<T>.
 */
package tech.drarivo.travelbudget.common.result

import java.io.IOException
import retrofit2.Response

sealed class ApiError<out ApplicationErrorT> {
    data class NetworkError(val exception: IOException): ApiError<Nothing>()
    data class ApplicationError<out ApplicationErrorT>(val error: ApplicationErrorT): ApiError<ApplicationErrorT>()

    sealed class UnrecoverableError: ApiError<Nothing>() {
        data class BadRequest(val response: Response<*>): UnrecoverableError()
        object Internal: UnrecoverableError()
    }
}
