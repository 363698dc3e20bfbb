/*
 * Starts two activity-for-result flows, whose results come back through the activity's callbacks
 * matched by requestCode.
 */
package tech.drarivo.travelbudget.common.extension

import android.Manifest.permission
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

private const val MIME_IMAGE = "image/*"

fun AppCompatActivity.requestReadExternalStoragePermission(requestCode: Int) {
    ActivityCompat.requestPermissions(
        this,
        arrayOf(
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE
        ),
        requestCode
    )
}

fun AppCompatActivity.startImageChooserActivity(requestCode: Int) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = MIME_IMAGE
    }
    startActivityForResult(intent, requestCode)
}
