/*
 * Streams content read from a ContentResolver Uri as an OkHttp request body, opening the stream
 * only when the body is written.
 */
package tech.drarivo.travelbudget.images

import android.content.ContentResolver
import android.net.Uri

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Okio

class InputStreamRequestBody(
    private val contentType: MediaType,
    private val contentResolver: ContentResolver,
    private val uri: Uri
) : RequestBody() {

    override fun contentType(): MediaType = contentType

    @Throws(IOException::class)
    override fun contentLength(): Long = -1 // Unknown

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val inputStream = contentResolver.openInputStream(uri)

        // A null stream throws here, and use closes the source after copying.
        Okio.source(inputStream!!).use {
            sink.writeAll(it)
        }
    }

}
