/*
 * Context helpers for permission checks, image storage, email and color lookup. Each permission
 * check needs both permissions of its pair to be granted. getOutputImageFileUri returns a
 * directory rather than a file, or null when storage is not mounted or the directory cannot be
 * made. getRandomStockImage picks a stable stock photo for each trip name.
 */
package tech.drarivo.travelbudget.common.extension

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import java.io.File
import java.util.Random

import tech.drarivo.travelbudget.R

import timber.log.Timber

fun Context.hasLocationPermissions() =
    ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && (
            ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            )


fun Context.hasReadExternalStoragePermission() =
    ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            (ContextCompat.checkSelfPermission(
                this,
                permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)

fun Context.hasCameraFeature() = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

fun Context.getOutputImageFileUri(): File? {
    if (isExternalStorageAvailable()) {
        val directoryName = getString(R.string.app_name)
        val mediaStorageDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and above: use the app-specific pictures directory
            File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), directoryName)
        } else {

            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), directoryName
            )
        }

        // The directory is created only when missing; a failed mkdirs is logged and yields null
        // rather than an unusable path.
        if (!mediaStorageDir.exists()) if (!mediaStorageDir.mkdirs()) {
            Timber.e("Failed to create directory")
            return null
        }
        return mediaStorageDir
    }
    return null
}

private fun isExternalStorageAvailable(): Boolean {
    return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}

/**
 * Opens an email intent for the given recipient, subject and body, if an app can handle it.
 */
fun Context.openEmail(recipient: String, subject: String, body: String) {
    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
        type = "text/plain"
        data = Uri.parse("mailto:")
    }
    // When no app resolves the mailto intent nothing happens, and the caller gets no error.
    if (emailIntent.resolveActivity(packageManager) != null) {
        startActivity(emailIntent)
    }
}

fun Context.getRandomStockImage(tripName: String): Int {
    val typedArray = resources.obtainTypedArray(R.array.travel_stock_photos)
    // Seeding Random with the name's hash makes the same trip name always pick the same image.
    val random = Random(tripName.hashCode().toLong())
    // The index falls in 1 until length, so entry 0 is never chosen: with 5 entries, nextInt(4)
    // gives 0 to 3 and the index becomes 1 to 4. A one-entry array makes nextInt(0) throw.
    val randomImageIndex = random.nextInt(typedArray.length() - 1) + 1
    // -1 comes back when the entry holds no resource. recycle comes after the read because the
    // TypedArray must not be used once recycled.
    val imageResourceId = typedArray.getResourceId(randomImageIndex, -1)
    typedArray.recycle()
    return imageResourceId
}

fun Context.getCompatColor(@ColorRes resourceId: Int): Int = ContextCompat.getColor(
    this,
    resourceId
)

fun Context.getCompatColorStateList(@ColorRes resourceId: Int): ColorStateList {
    return ColorStateList.valueOf(getCompatColor(resourceId))
}
