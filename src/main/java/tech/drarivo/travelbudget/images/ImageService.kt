/*
 * Turns the Retrofit image calls into the app's Result type. Each method builds the request, calls
 * ImageApiService, and passes toResult a function that maps selected HTTP codes to an
 * ImageUploadError. Only status 500 gets a specific error (ServerError). Every other code yields
 * null, which leaves its handling to toResult.
 */
package tech.drarivo.travelbudget.images

import android.content.ContentResolver
import android.net.Uri
import io.reactivex.Single
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MultipartBody
import tech.drarivo.travelbudget.common.result.ApiError
import tech.drarivo.travelbudget.common.result.Result
import tech.drarivo.travelbudget.common.result.toResult

class ImageService @Inject constructor(
    private val imageApiService: ImageApiService
) {

    fun uploadImage(
        userId: String,
        contentResolver: ContentResolver,
        uri: Uri,
        type: MediaType
    ): Single<Result<ApiError<ImageUploadError>, ImageUploadResult>> {

        // The part is always named "image" with file name image.jpg, whatever media type is
        // passed. Its body is built from the content URI through the ContentResolver.
        val imageFile = MultipartBody.Part.createFormData(
            "image",
            "image.jpg",
            InputStreamRequestBody(type, contentResolver, uri)
        )

        val call = imageApiService.uploadImage(userId, imageFile)

        return call.toResult { response ->
            when (response.code()) {
                HTTP_INTERNAL_ERROR -> ImageUploadError.ServerError
                else -> null
            }
        }
    }

    fun deleteImage(
        userId: String,
        url: String
    ): Single<Result<ApiError<ImageUploadError>, Any>> {

        val call = imageApiService.deleteImage(userId, url)

        return call.toResult { response ->
            when (response.code()) {
                // Deletion reuses the upload error type, so a 500 here also becomes
                // ImageUploadError.ServerError, which DeleteImageWorker then retries.
                HTTP_INTERNAL_ERROR -> ImageUploadError.ServerError
                else -> null
            }
        }
    }
}
