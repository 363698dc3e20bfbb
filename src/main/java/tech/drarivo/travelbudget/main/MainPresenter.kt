/*
 * Drives the main screen: it reacts to the signed-in user's active trip, premium status and menu
 * actions, and tells the bound View what to show or which screen to open. bindView sends a
 * signed-out user to onboarding; otherwise it starts several Rx chains that do background work on
 * the io scheduler and call the view on the ui scheduler. Most chains are held in subscriptions
 * and cleared by unbindView; the purchase check is held in disposeOnStop and cleared by onStop.
 * Export runs in two steps: a click handler stores exportFileType (and for CSV maybe delimiter),
 * then onExportFileChosen reads those fields once the user has picked a file.
 */
package tech.drarivo.travelbudget.main

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.realm.SyncUser
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig
import tech.drarivo.travelbudget.json_export.JsonImportExportHelper
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.CountryRepository
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import timber.log.Timber

/**
 * Each chain uses the two qualified schedulers the same way: repository and purchase work runs on
 * ioScheduler, and results reach the view on uiScheduler.
 */
@PerView
class MainPresenter @Inject constructor(
    private val tripRepository: TripRepository,
    private val userRepository: UserRepository,
    private val transactionRepository: TransactionRepository,
    private val userSession: UserSession,
    private val jsonImportExportHelper: JsonImportExportHelper,
    internal val analytics: Analytics,
    private val purchasesHelper: PurchasesHelper,
    private val countryRepository: CountryRepository,
    private val categoryRepository: CategoryRepository,
    private val remoteConfig: RemoteConfig,
    private val preferences: Preferences,
    @UiScheduler private val uiScheduler: Scheduler,
    @IoScheduler private val ioScheduler: Scheduler
) {

    /**
     * Set first thing in bindView; calling any handler before bindView throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var view: View

    private val decimalSeparator: Char

    /**
     * Read once, from the default locale's currency format; shouldAskForDelimiter compares against
     * it.
     */
    init {
        val decimalFormatSymbols = (NumberFormat.getCurrencyInstance() as DecimalFormat).decimalFormatSymbols
        decimalSeparator = decimalFormatSymbols.decimalSeparator
    }

    /**
     * Chosen when an export is clicked and read later in onExportFileChosen, after the file
     * chooser returns.
     */
    enum class ExportFileType {
        CSV,
        JSON
    }

    /**
     * clear() disposes the held chains but keeps the container usable, so a later bindView can add
     * new ones.
     */
    private val subscriptions = CompositeDisposable()
    private val disposeOnStop = CompositeDisposable()
    /**
     * Defaults give a comma-separated CSV; delimiter changes only through the delimiter dialog and
     * then stays for later exports.
     */
    internal var exportFileType = ExportFileType.CSV
    internal var delimiter = ','

    fun bindView(view: View) {
        this.view = view
        // Returns without starting any chain, so nothing else in bindView runs for a signed-out
        // user.
        if (!userSession.isLoggedIn) {
            Timber.d("No user logged in")
            view.startSignOnboardingActivity()
        } else {
            analytics.updateUserProperties(userSession.currentUserId)
            analytics.trackAppliedSubscriptionTiers(remoteConfig.shouldApplySubscriptionTiers)

            // Runs on every active-trip emission: the add button appears only while the feed tab
            // is selected, and the share button only when the current user owns the trip.
            subscriptions.add(tripRepository.getActiveTrip(userSession.currentUserId)
                    .subscribe({
                        if (it.isSet) {
                            view.setTripName(it.value!!.name)
                            if (view.isFeedSelected()) {
                                view.showAddTransactionButton()
                            }
                            if (it.value!!.isOwnedBy(userSession.currentUserId)) {
                                view.showShareTripButton()
                            } else {
                                view.hideShareTripButton()
                            }
                        } else {
                            view.setAppNameAsTitle()
                            view.hideShareTripButton()
                            view.hideAddTransactionButton()
                        }
                    }))
            // A user of the legacy synced Realm has their trips moved to the new sync API; when
            // that fails, the recovery screen retries it.
            if (SyncUser.current() != null) {
                // Success needs no action; only an error changes the screen.
                subscriptions.add(userSession.migrateToNewSyncApi(false)
                        .subscribeOn(ioScheduler)
                        .observeOn(uiScheduler)
                        .subscribe({ }, { e ->
                            Timber.e(e, "Migration to the new sync API failed")
                            view.startMigrationRecoveryActivity()
                        }))
            }
            // Fire-and-forget refreshes whose errors are only logged.
            subscriptions.add(countryRepository.updateCountriesIfNecessary()
                    .subscribeOn(ioScheduler)
                    .subscribe({ }, { e -> Timber.e(e) }))
            subscriptions.add(categoryRepository.resetCategoriesIfOutdated()
                    .subscribeOn(ioScheduler)
                    .subscribe({ }, { e -> Timber.e(e) }))
            // Only emissions without an active trip pass the filter. switchMap loads all trips,
            // and first(emptyList()) takes a single list and completes, so at most one trip is
            // reactivated per bind. If the user has no trips, the empty list is filtered out and
            // nothing happens.
            subscriptions.add(tripRepository.getActiveTrip(userSession.currentUserId) // Reactivate the first trip if there is no active trip
                    .filter { !it.isSet }
                    .switchMap { tripRepository.getAllTrips() }
                    .map { it.toList() }
                    .first(emptyList())
                    .filter { it.isNotEmpty() }
                    .map { it.first() }
                    .subscribe({ trip ->
                        analytics.trackReactivatedTrip()
                        tripRepository.markAsActive(trip.uid!!, userSession.currentUserId)
                    }, { e -> Timber.e(e) })
            )
            // map to Unit plus defaultIfEmpty means the premium check runs both when the migration
            // emits a result and when it completes empty.
            disposeOnStop.add(purchasesHelper.migratePurchasesIfNecessary(userSession.currentUserId, ioScheduler)
                    .map { } // map the result to Unit
                    .defaultIfEmpty(Unit)
                    .flatMapSingle { purchasesHelper.hasPremiumAccess(ioScheduler) }
                    .observeOn(uiScheduler)
                    .subscribe({ hasPremiumAccess ->
                        if (!hasPremiumAccess) {
                            view.showAd()

                            if (userSession.shouldSeeUpsellDialog()) {
                                analytics.trackViewedUpsellDialog()

                                // The seen date is stored and the countdown reset before the
                                // dialog opens, so the next shouldSeeUpsellDialog check starts
                                // from this moment.
                                userRepository.setHasLastSeenUpsellDialog(userSession.currentUserId, Date())
                                userSession.resetOfferCountdown()
                                view.showSubscriptionUpsellDialog()
                            }
                        }
                        // Checked whether or not the user has premium; the survey is marked as
                        // seen before its activity starts.
                        if (userSession.shouldSeeFeatureSurvey()) {
                            preferences.setHasSeenFeatureSurvey()
                            view.startFeatureSurveyActivity()
                        }
                    }) { e ->
                        Timber.e(e, "Error while checking purchase.")
                    })
            subscriptions.add(purchasesHelper.pollPremiumAccess(5, 1L, ioScheduler)
                    .observeOn(uiScheduler)
                    .doOnNext {   // Set text initially
                        // Each poll result sets the banner state right away: it is shown only to a
                        // non-premium user who is eligible for the offer.
                        if (!it && userSession.isEligibleForPremiumOffer()) {
                            view.showPremiumBanner()
                        } else {
                            view.hidePremiumBanner()
                        }
                    }
                    .flatMap {
                        if (!it) { // Observe the offer expiring as long as the user has no premium access
                            // Emits 86,400 ticks (24 * 60 * 60), one per second starting at once,
                            // which refreshes the countdown text for up to a day. Because this is
                            // flatMap rather than switchMap, a later emission does not cancel a
                            // ticker that is already running.
                            Observable.intervalRange(0, 24 * 60 * 60, 0, 1, TimeUnit.SECONDS, ioScheduler)
                        } else {
                            // A premium result adds no ticks, so the banner keeps the hidden state
                            // set in doOnNext.
                            Observable.empty()
                        }
                    }
                    .observeOn(uiScheduler)
                    .subscribe { _ ->
                        if (userSession.isEligibleForPremiumOffer()) {
                            // While the user is still eligible, each tick rewrites the banner with
                            // the countdown followed by " - "; once eligibility ends, the banner
                            // is hidden.
                            view.setOfferPremiumBannerText()
                            view.setBoldPremiumBannerText(userSession.getCountdownString() + " - ")
                        } else {
                            view.hidePremiumBanner()
                        }
                    }
            )
        }
    }

    fun unbindView() {
        // Leaves disposeOnStop untouched; that container is cleared only by onStop.
        subscriptions.clear()
    }

    fun onStop() {
        disposeOnStop.clear()
    }

    fun onAddTransactionClicked() {
        view.startCreateTransactionActivity()
    }

    fun onTitleClicked() {
        view.startTripsActivity()
    }

    fun onImportClicked() {
        view.openImportFileChooser()
    }

    fun onExportJsonClicked() {
        // Set before the chooser opens, because onExportFileChosen decides the writer from this
        // field.
        exportFileType = ExportFileType.JSON
        view.openExportToJsonFileChooser()
    }

    fun onExportToCsvClicked() {
        // Only CSV export is gated on premium; JSON export goes straight to the chooser.
        purchasesHelper.hasPremiumAccess(ioScheduler)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe({ hasPremiumAccess ->
                    if (hasPremiumAccess) {
                        analytics.trackExportCsv()

                        // Can export to CSV
                        exportFileType = ExportFileType.CSV
                        // When the locale uses ',' as its decimal separator, the user picks the
                        // CSV delimiter. The callback stores it before opening the chooser so the
                        // writer gets the chosen value.
                        if (shouldAskForDelimiter()) {
                            view.openDelimiterDialog { delimiter ->
                                this.delimiter = delimiter
                                view.openExportToCsvFileChooser()
                            }
                        } else {
                            view.openExportToCsvFileChooser()
                        }
                    } else {
                        // Can't export to CSV yet
                        view.startFeatureUpsellActivity()
                    }
                }) { e -> Timber.e(e, "Error while checking purchase.") }
    }

    fun onImportFileChosen(inputStream: InputStream) {
        // The active trip is read synchronously on the calling thread before parsing begins.
        val activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)
        jsonImportExportHelper.readTransactionsFromJsonFile(inputStream)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .doOnSubscribe { view.showLoadingDialog() }
                .doOnTerminate { view.hideLoadingDialog() }
                .subscribe({ transactions ->
                    // Attach the imported transactions to the active trip and its first traveler
                    transactions.forEach { transaction ->
                        transaction.trip = null
                        // With no active trip, the safe calls leave the trip id, access id and
                        // traveler null.
                        transaction.tripId = activeTrip?.uid
                        transaction.accessId = activeTrip?.accessId
                        transaction.traveler = activeTrip?.travelers?.first()
                    }
                    // Added only after every transaction has been re-pointed, so transactions
                    // enter the repository already attached to the active trip.
                    transactionRepository.addTransactions(transactions)
                }, { e -> Timber.e(e) })
    }

    fun onExportFileChosen(fileOutputStream: FileOutputStream) {
        val activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)
        // With no active trip nothing happens and the stream is left untouched.
        if (activeTrip != null) {
            subscriptions.add(transactionRepository.getTransactionsCopiedFromRealm(activeTrip)
                    .subscribe { transactions ->
                        if (transactions.isEmpty()) {
                            // An empty trip writes nothing and shows an error instead.
                            view.showEmptyTripError()
                        } else {
                            try {
                                when (exportFileType) {
                                    // The CSV writer also gets the trip and the stored delimiter;
                                    // the JSON writer gets only the transactions.
                                    ExportFileType.CSV -> jsonImportExportHelper.writeTransactionsToCsvFile(activeTrip, transactions, fileOutputStream, delimiter)
                                    ExportFileType.JSON -> jsonImportExportHelper.writeTransactionsToJsonFile(transactions, fileOutputStream)
                                }
                            } catch (e: IOException) {
                                // Write failures are printed, not reported to the user.
                                e.printStackTrace()
                            }
                        }

                    })
        }
    }

    internal fun shouldAskForDelimiter(): Boolean {
        // Example: with decimal separator ',', this returns true and the delimiter dialog opens;
        // with '.', CSV export uses the stored delimiter, which is ',' unless a dialog changed it.
        return decimalSeparator == ','
    }

    fun onFeedSelected() {
        // The add button appears only if the trip stream reports an active trip.
        subscriptions.add(tripRepository.getActiveTrip(userSession.currentUserId)
                .filter { it.isSet }
                .subscribe { view.showAddTransactionButton() })
    }

    fun onStatsSelected() {
        view.hideAddTransactionButton()
    }

    fun onMapSelected() {
        view.hideAddTransactionButton()
    }

    fun onPremiumBannerClicked() {
        // Records whether the offer was active at the moment of the click.
        analytics.trackClickedOnUpsellBanner(userSession.isEligibleForPremiumOffer())
        view.startUpgradeToPremiumActivity()
    }

    /**
     * Everything the presenter can ask the screen to do; isFeedSelected is the only query it reads
     * back.
     */
    interface View {
        fun showSubscriptionUpsellDialog()
        fun showPremiumBanner()
        fun hidePremiumBanner()
        fun setOfferPremiumBannerText()
        fun setBoldPremiumBannerText(text: String)
        fun openExportToCsvFileChooser()
        fun openExportToJsonFileChooser()
        fun openDelimiterDialog(onDelimiterChosen: (Char) -> Unit)
        fun startCreateTransactionActivity()
        fun startTripsActivity()
        fun startSignOnboardingActivity()
        fun startFeatureUpsellActivity()
        fun startFeatureSurveyActivity()
        fun startMigrationRecoveryActivity()
        fun openImportFileChooser()
        fun showLoadingDialog()
        fun hideLoadingDialog()
        fun showEmptyTripError()
        fun setTripName(name: String?)
        fun setAppNameAsTitle()
        fun showUnknownError()
        fun showAddTransactionButton()
        fun hideAddTransactionButton()
        fun showShareTripButton()
        fun hideShareTripButton()
        fun isFeedSelected(): Boolean
        fun showUpgradePremium()
        fun startUpgradeToPremiumActivity()
        fun hideAd()
        fun showAd()
    }
}
