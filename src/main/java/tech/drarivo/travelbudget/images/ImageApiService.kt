/*
 * Declares the Retrofit endpoints for uploading an image as multipart data and for deleting one by
 * URL. Both take the user id as a query parameter and return the raw Response, so callers can
 * inspect status codes.
 */
package tech.drarivo.travelbudget.images

import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ImageApiService {

    @POST("api/v1/image")
    @Multipart
    fun uploadImage(
        @Query("userId") userId: String,
        @Part file: MultipartBody.Part
    ): Single<Response<ImageUploadResult>>

    @DELETE("api/v1/image")
    fun deleteImage(
        @Query("userId") userId: String,
        @Query("url") url: String
    ): Single<Response<Any>>
}
