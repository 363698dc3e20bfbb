/*
 * Wraps a single ImageUpload as the result of an upload.
 */
package tech.drarivo.travelbudget.images

data class ImageUploadResult(val result: ImageUpload)
