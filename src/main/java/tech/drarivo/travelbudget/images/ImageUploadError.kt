/*
 * A sealed upload-failure type whose only case, ServerError, is a single shared object.
 */
package tech.drarivo.travelbudget.images

sealed class ImageUploadError {
    object ServerError : ImageUploadError()
}
