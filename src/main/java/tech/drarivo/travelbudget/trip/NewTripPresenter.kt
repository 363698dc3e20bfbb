/*
 * Backs a screen that either creates a trip or edits an existing one. The first bindView fills in
 * defaults for a new trip, and the second loads a stored trip by id and copies it into the view. A
 * bindView must run before any handler, because the view is late-initialised. The chosen currency,
 * the two calendars and the image URLs live in this presenter until onCreateClicked or
 * onUpdateClicked validates them and writes through TripRepository. Image uploads run on the IO
 * scheduler and report back on the UI scheduler. Uploaded URLs that later get replaced are
 * collected and, together with the current one, handed to DeleteImageWorker in unbindView.
 */
package tech.drarivo.travelbudget.trip

import android.content.ContentResolver
import android.net.Uri

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import javax.inject.Inject

import okhttp3.MediaType

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.extension.differenceInDays
import tech.drarivo.travelbudget.common.extension.getFractionDigits
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.images.DeleteImageWorker
import tech.drarivo.travelbudget.images.ImageService
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.toCurrencyAmount
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.util.getDeviceDefaultCurrency
import tech.drarivo.travelbudget.util.MoneyUtils

import timber.log.Timber

@PerView
class NewTripPresenter @Inject constructor(
    private val tripRepository: TripRepository,
    private val userSession: UserSession,
    private val analytics: Analytics,
    private val imageService: ImageService,
    @UiScheduler private val uiScheduler: Scheduler,
    @IoScheduler private val ioScheduler: Scheduler
) {
    interface View {
        var name: String
        var budget: String

        fun setSelectedCurrency(currency: Currency)
        fun setStartDate(calendar: Calendar)
        fun setEndDate(calendar: Calendar)
        fun setMaxDecimalPlaces(decimalPlaces: Int)
        fun setImageUrl(url: String, uri: Uri? = null)
        fun showImageLoading()
        fun hideImageLoading()
        fun startSelectCurrencyActivity()
        fun showStartDatePickerDialog(calendarStartDate: Calendar)
        fun showEndDatePickerDialog(calendarEndDate: Calendar)
        fun showCreateTripButton()
        fun showUpdateTripButton()
        fun close()
        fun showEmptyNameError()
        fun hideEmptyNameError()
        fun showEndDateBeforeStartDateError()
        fun hideEndDateBeforeStartDateError()
        fun showConnectionError()
        fun showUnknownError()
        fun openImageChooserOrAskForPermission()
        fun showRandomImage(tripName: String)
    }

    private lateinit var view: View
    private val subscriptions = CompositeDisposable()
    /**
     * Set only by the edit-mode bindView, so it stays null while creating a trip.
     */
    private var tripId: String? = null

    /**
     * Both calendars start at the moment the presenter is constructed, and the date setters later
     * keep that time of day.
     */
    private val calendarStartDate = Calendar.getInstance(TimeZone.getDefault())
    private val calendarEndDate = Calendar.getInstance(TimeZone.getDefault())
    private var homeCurrency = getDeviceDefaultCurrency()
    /**
     * URL of an uploaded image or of the image loaded from the trip. When saving it wins over
     * stockImageUrl, which is the fallback.
     */
    private var imageUrl: String? = null
    private var stockImageUrl: String? = null
    /**
     * Uploaded URLs that a later upload or a random image has replaced, kept until unbindView
     * schedules them for deletion.
     */
    private val obsoleteImages: MutableList<String> = mutableListOf()

    fun bindView(view: View) {
        this.view = view

        view.setSelectedCurrency(homeCurrency)
        view.setMaxDecimalPlaces(homeCurrency.getFractionDigits())
        view.setStartDate(calendarStartDate)
        // Adds seven days to whatever the end calendar holds, so a start of March 1 gives an end
        // of March 8. Calling bindView a second time would push it out by another week.
        calendarEndDate.add(Calendar.DAY_OF_MONTH, 7)
        view.setEndDate(calendarEndDate)
        view.showCreateTripButton()

        stockImageUrl = getRandomStockImageUrl()
        view.setImageUrl(stockImageUrl!!)
    }

    fun bindView(view: View, tripId: String) {
        this.view = view
        this.tripId = tripId

        // Each trip the repository emits overwrites the calendars, the currency and the view. No
        // schedulers are applied, so the callback runs on the thread the repository emits on.
        val tripSubscription = tripRepository.getTripById(tripId)
                .subscribe { trip ->
                    view.name = trip.name!!

                    calendarStartDate.time = trip.startDate!!
                    view.setStartDate(calendarStartDate)

                    calendarEndDate.time = trip.endDate!!
                    view.setEndDate(calendarEndDate)

                    val budget = MoneyUtils.toDecimalString(trip.budget, trip.homeCurrency)
                    view.budget = budget

                    homeCurrency = trip.homeCurrency
                    view.setSelectedCurrency(homeCurrency)
                    view.setMaxDecimalPlaces(homeCurrency.getFractionDigits())

                    val tripImageUrl = trip.imageUrl

                    // A null URL leaves imageUrl and the shown image untouched. An empty URL is
                    // still stored, but the view shows a random image derived from the trip name
                    // instead.
                    if (tripImageUrl != null) {
                        imageUrl = tripImageUrl

                        if (tripImageUrl.isEmpty()) {
                            view.showRandomImage(trip.name!!)
                        } else {
                            view.setImageUrl(tripImageUrl)
                        }
                    }
                }

        view.showUpdateTripButton()

        subscriptions.add(tripSubscription)
    }

    fun unbindView() {
        // clear disposes the trip subscription and any upload still in flight, so no later
        // callback touches the view. The composite stays usable for a later bind.
        subscriptions.clear()

        // The current imageUrl is scheduled as well, not only the URLs in obsoleteImages.
        imageUrl?.let { deleteImageIfObsolete(it) }
        obsoleteImages.forEach { deleteImageIfObsolete(it) }
    }

    private fun deleteImageIfObsolete(imageUrl: String) {
        // Creates a new DefaultScheduler on each call and schedules the work under the current
        // user's id.
        DeleteImageWorker.DefaultScheduler().schedule(userSession.currentUserId, imageUrl)
    }

    // A budget made up only of separators (or nothing) counts as zero
    private fun toBudgetAmount(budgetText: String): CurrencyAmount {
        // Separators are blanked before the check. For example, ".," becomes two spaces and yields
        // 0, while "12.50" goes on to toCurrencyAmount.
        return when {
            budgetText.replace('.', ' ').replace(',', ' ').isBlank() ->
                CurrencyAmount(0, homeCurrency.currencyCode)

            else ->
                budgetText.toCurrencyAmount(homeCurrency.currencyCode)
        }
    }

    fun onCreateClicked() {
        view.hideEmptyNameError()

        // Returns without any message, because the date setters already show the end-before-start
        // error. The same day on both passes, since before is strict.
        if (calendarEndDate.time.before(calendarStartDate.time)) {
            return
        }

        val name = view.name
        // Only a truly empty name is rejected, so a name made only of spaces passes.
        if (name.isEmpty()) {
            view.showEmptyNameError()
            return
        }

        val budgetAmount = toBudgetAmount(view.budget)
        val currentUserId = userSession.currentUserId

        // Gets a new random UUID and the current time as its creation date. Without an uploaded or
        // loaded image, the stock image URL is saved.
        val trip = Trip(
                UUID.randomUUID().toString(),
                name,
                homeCurrency.currencyCode,
                Date(),
                calendarStartDate.time,
                calendarEndDate.time,
                budgetAmount.amountInFractionalUnit,
                "currencies_1",
                currentUserId,
                null,
                imageUrl ?: stockImageUrl
        )

        tripRepository.addTrip(currentUserId, trip)

        // The first value is measured from now to the start date and the second from the start
        // date to the end date.
        val tripDurationInDays = differenceInDays(Date(), calendarStartDate.time)
        val tripLengthInDays = differenceInDays(calendarStartDate.time, calendarEndDate.time)
        analytics.trackCreatedTrip(name, budgetAmount.amountInFractionalUnit,
                homeCurrency.currencyCode, tripDurationInDays, tripLengthInDays)

        view.close()
    }

    fun onUpdateClicked() {
        view.hideEmptyNameError()

        if (calendarEndDate.time.before(calendarStartDate.time)) {
            return
        }

        val name = view.name
        if (name.isEmpty()) {
            view.showEmptyNameError()
            return
        }

        val budgetAmount = toBudgetAmount(view.budget)

        // tripId!! throws if this is called after the create-mode bindView.
        tripRepository.updateTrip(tripId!!, name, budgetAmount.amountInFractionalUnit, homeCurrency,
                calendarStartDate.time, calendarEndDate.time,
                imageUrl ?: stockImageUrl)
        view.close()
    }

    fun onBaseCurrencyClicked() {
        view.startSelectCurrencyActivity()
    }

    fun onCurrencySelected(currencyCode: String) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know. Only
        // the decimal limit changes, and the budget text is left as typed.
        homeCurrency = Currency.getInstance(currencyCode)
        view.setSelectedCurrency(homeCurrency)
        view.setMaxDecimalPlaces(homeCurrency.getFractionDigits())
    }

    fun onStartDateClicked() {
        view.showStartDatePickerDialog(calendarStartDate)
    }

    fun onStartDateSet(year: Int, month: Int, day: Int) {
        // Calendar months are zero-based, so 0 means January. Hour and minute keep their earlier
        // values.
        calendarStartDate.set(year, month, day)
        view.setStartDate(calendarStartDate)

        // Hiding first and then rechecking lets a fix to either date clear the error.
        view.hideEndDateBeforeStartDateError()
        if (calendarEndDate.time.before(calendarStartDate.time)) {
            view.showEndDateBeforeStartDateError()
        }
    }

    fun onEndDateClicked() {
        view.showEndDatePickerDialog(calendarEndDate)
    }

    fun onEndDateSet(year: Int, month: Int, day: Int) {
        calendarEndDate.set(year, month, day)
        view.setEndDate(calendarEndDate)

        // Same recheck as in onStartDateSet, so changing either date updates the error.
        view.hideEndDateBeforeStartDateError()
        if (calendarEndDate.time.before(calendarStartDate.time)) {
            view.showEndDateBeforeStartDateError()
        }
    }

    fun onChangeImageClicked() {
        view.openImageChooserOrAskForPermission()
    }

    fun onRandomImageClicked() {
        // The current upload is queued as obsolete and cleared, so the new stock image is the one
        // saved.
        imageUrl?.let { obsoleteImages.add(it) }
        imageUrl = null

        stockImageUrl = getRandomStockImageUrl()
        view.setImageUrl(stockImageUrl!!)
    }

    fun onImageChosen(contentResolver: ContentResolver, uri: Uri, type: MediaType) {
        // Clears the shown image while the upload runs.
        view.setImageUrl("")

        // The upload runs on the IO scheduler and the result is delivered on the UI scheduler. The
        // loading indicator appears as soon as the upload is subscribed.
        val disposable = imageService.uploadImage(userSession.currentUserId, contentResolver, uri, type)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .doOnSubscribe { view.showImageLoading() }
                .subscribe { result ->
                    view.hideImageLoading()
                    if (result.isSuccess) {
                        val imageUploadResult = result.valueOrNull!!.result

                        // The upload being replaced is queued for deletion before imageUrl is
                        // overwritten.
                        imageUrl?.let { obsoleteImages.add(it) }

                        imageUrl = imageUploadResult.url
                        view.setImageUrl(imageUploadResult.url, uri)
                        Timber.d("Image upload successful: ${imageUploadResult.url}")
                    } else {
                        // On failure the earlier upload is shown again; with no earlier upload the
                        // stock image, if any, is shown again.
                        (imageUrl ?: stockImageUrl)?.let { view.setImageUrl(it) }

                        if (result.isNetworkError) view.showConnectionError()
                        else view.showUnknownError()
                        Timber.e("Image upload failed: ${result.errorOrNull!!}")
                    }
                }
        // Added to subscriptions so that unbindView can cancel an upload still in progress.
        subscriptions.add(disposable)
    }
}
