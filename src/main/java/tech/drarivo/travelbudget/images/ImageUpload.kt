/*
 * Holds an uploaded image's file name together with its URL.
 */
package tech.drarivo.travelbudget.images

data class ImageUpload(val filename: String, val url: String)
