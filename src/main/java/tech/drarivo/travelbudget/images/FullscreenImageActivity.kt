/*
 * Shows a single image URL full screen and lets the user share it. start passes the URL as an
 * intent extra, and onCreate reads it back and loads it with Glide. The share menu action needs
 * write-storage permission. It shares at once if that is granted; otherwise it requests the
 * permission, and onRequestPermissionsResult starts the share once it is granted. Sharing loads
 * the image again as a bitmap, inserts it into the MediaStore image collection, and opens a
 * chooser with an ACTION_SEND intent that points at the inserted image.
 */
package tech.drarivo.travelbudget.images

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayOutputStream
import java.util.UUID
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity

class FullscreenImageActivity : BaseActivity() {

    companion object {
        private var REQUEST_CODE_WRITE_STORAGE_PERMISSION = 1
        private const val KEY_IMAGE_URL = "KEY_IMAGE_URL"

        fun start(context: Context, imageUrl: String) {
            val intent = Intent(context, FullscreenImageActivity::class.java)
            intent.putExtra(KEY_IMAGE_URL, imageUrl)

            context.startActivity(intent)
        }
    }

    lateinit var imageUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_image)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The extra is required, so the activity must be opened through start or with
        // KEY_IMAGE_URL set, or this throws.
        imageUrl = intent.getStringExtra(KEY_IMAGE_URL)!!

        // centerInside scales large images down to fit without cropping and leaves smaller ones at
        // their size.
        Glide.with(this)
            .load(imageUrl)
            .centerInside()
            .into(findViewById<ImageView>(R.id.image_view))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_fullscreen_image, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_image -> {
                if (hasWriteStoragePermission()) {
                    shareImage()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(WRITE_EXTERNAL_STORAGE),
                        REQUEST_CODE_WRITE_STORAGE_PERMISSION)
                }
                // The item counts as handled in both branches, even while the permission dialog is
                // pending.
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun shareImage() {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {

                // The bitmap is only passed on to MediaStore and is never shown in a view, so
                // there is nothing to release here.
                override fun onLoadCleared(placeholder: Drawable?) {
                    // do nothing
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val imageUri = getImageUri(resource)
                    // Uri.EMPTY marks a failed MediaStore insert, in which case no share sheet is
                    // shown.
                    if (imageUri == Uri.EMPTY) return
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    intent.type = "image/jpeg"
                    startActivity(Intent.createChooser(intent, getString(R.string.fullscreen_image_share)))
                }

            })
    }

    /**
     * insertImage returns the content URI string of the new entry, or null on failure, which is
     * mapped to Uri.EMPTY for the caller to check. Each insert gets a random UUID title, so
     * repeated shares of one image create separate entries.
     */
    fun getImageUri(image: Bitmap): Uri {
        val byteStream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteStream)
        val uri = MediaStore.Images.Media.insertImage(contentResolver,
            image,
            UUID.randomUUID().toString() + ".jpg",
            "Image exported from TravelSpend") ?: return Uri.EMPTY
        return Uri.parse(uri)
    }

    private fun hasWriteStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only one permission is ever requested; an empty array means the request was interrupted,
        // and then nothing happens.
        if (grantResults.size != 1) {
            return
        }

        // The share runs only if that single result is a grant for the storage permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
            && permissions[0] == WRITE_EXTERNAL_STORAGE) {

            shareImage()
        }
    }

}
