/*
 * Handles the premium-access check for attaching an image. Premium users get a camera-or-gallery
 * dialog if the device has a camera, and otherwise the image chooser opens directly. Other users
 * are sent to the upsell screen for photos.
 */
package tech.drarivo.travelbudget.transaction

import io.reactivex.functions.Consumer
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity

internal class ImageSelectConsumer(private val presenter: CreateTransactionPresenter) : Consumer<Boolean> {

    override fun accept(hasPremiumAccess: Boolean) {
        if (hasPremiumAccess) {
            if (presenter.view.hasCamera()) {
                presenter.view.showImageSourceDialog(CameraAction(this@ImageSelectConsumer), GalleryAction(this@ImageSelectConsumer))
            } else {
                presenter.view.openImageChooser()
            }
        } else {
            presenter.view.startFeatureUpsellActivity(FeatureUpsellActivity.Feature.PHOTOS)
        }
    }
}
