/*
 * Runs the screen that creates a new trip transaction or edits an existing one. One of the two
 * bindView overloads must run first, because it sets the lateinit view and activeTrip and fills
 * the mutable fields (rate, splits, spread period, place, image, dates) that the click handlers
 * later read and change. For a new entry, a shared geocoding stream picks the country, the
 * currency and the rate. For an edit, these come from the stored transaction. On save, the input
 * is checked and turned into one or more Transaction objects or a TransactionUpdate for
 * TransactionRepository, then the screen closes, sometimes after an interstitial ad; unbindView
 * disposes all subscriptions and schedules image cleanup.
 */
package tech.drarivo.travelbudget.transaction

import android.content.ContentResolver
import android.net.Uri

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import javax.inject.Inject

import okhttp3.MediaType

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.extension.beginningOfDay
import tech.drarivo.travelbudget.common.extension.changeSignum
import tech.drarivo.travelbudget.common.extension.fractionDigits
import tech.drarivo.travelbudget.common.extension.isBlank
import tech.drarivo.travelbudget.common.extension.toString
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.images.DeleteImageWorker
import tech.drarivo.travelbudget.images.ImageService
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Place
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.SpreadPeriod
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.localizedName
import tech.drarivo.travelbudget.model.toCurrencyAmount
import tech.drarivo.travelbudget.model.userNameOrEmail
import tech.drarivo.travelbudget.places.LatLng
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.CountryRepository
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import tech.drarivo.travelbudget.repositories.model.TransactionUpdate
import tech.drarivo.travelbudget.transaction.splitting.TravelerSplits
import tech.drarivo.travelbudget.user.InterstitialAdManager
import tech.drarivo.travelbudget.util.CurrencyHelper
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyFormatter

import timber.log.Timber

/**
 * One instance is scoped per view; background work such as geocoding, ad checks and image upload
 * subscribes on the IO scheduler, and its results are delivered on the UI scheduler before the
 * view is touched.
 */
@PerView
class CreateTransactionPresenter @Inject constructor(
  internal val currencyHelper: CurrencyHelper,
  private val tripRepository: TripRepository,
  private val travelerRepository: TravelerRepository,
  internal val transactionRepository: TransactionRepository,
  private val fxRepository: FxRepository,
  internal val countryRepository: CountryRepository,
  internal val userRepository: UserRepository,
  internal val userSession: UserSession,
  private val analytics: Analytics,
  private val purchasesHelper: PurchasesHelper,
  private val moneyFormatter: MoneyFormatter,
  private val interstitialAdManager: InterstitialAdManager,
  private val categoryRepository: CategoryRepository,
  private val imageService: ImageService,
  private val paymentMethodRepository: PaymentMethodRepository,
  private val preferences: Preferences,
  @UiScheduler private val uiScheduler: Scheduler,
  @IoScheduler private val ioScheduler: Scheduler
) {
//  VIEW

  interface View {

    /**
     * The presenter passes both callbacks and only calls this after confirming premium access in
     * onSelectImageClicked.
     */
    fun showImageSourceDialog(
      onTakePhotoClicked: () -> Unit,
      onPickImageClicked: () -> Unit
    )

    fun setImageUrl(url: String?)

    fun showImage()

    fun hideImage()

    fun showCategoryPicker()

    fun hideCategoryPicker()

    fun openImageChooser()

    fun takePhoto()

    /**
     * Read when saving to choose between showing the interstitial and closing at once.
     */
    fun isAdLoaded(): Boolean

    fun loadAd()

    fun unselectAmountTextField()

    fun selectAmountTextField()

    fun showLocationPermissionDialog(onDismissed: () -> Unit)

    fun showUpgradePremiumDialog()

    fun startPaymentMethodsActivity()

    fun showPaymentMethods(
      paymentMethods: List<PaymentMethod>,
      onPaymentMethodSelected: (PaymentMethod) -> Unit,
      onManagePaymentMethodsSelected: () -> Unit
    )

    fun setPaymentMethod(paymentMethod: PaymentMethod?)

    /**
     * The chosen payment method lives in the view, not in the presenter; save reads it back
     * through this getter.
     */
    fun getPaymentMethod(): PaymentMethod?

    fun startPremiumUpgradeActivity()

    fun showUnknownError()

    fun showConnectionError()

    fun showDeleteButton()

    fun hideDeleteButton()

    fun setCurrency(currency: Currency, fxRate: String, homeUnit: String)

    /**
     * Returns raw text; the presenter treats text made only of "," and "." as empty and otherwise
     * parses it with toCurrencyAmount in the selected currency.
     */
    fun getAmountSpent(): String

    fun setAmountSpent(amountSpent: String)

    fun setMaxDecimalPlaces(decimalPlaces: Int)

    fun showEmptyAmountError()

    fun showDateAfterTripEndError(endDate: Date)

    fun showNoCurrencyError()

    fun setCountry(countryName: String?)

    fun setDate(calendar: Calendar)

    fun getEnteredNotes(): String

    fun setEnteredNotes(notes: String)

    fun showDatePickerDialog(calendar: Calendar)

    fun startSelectCountryActivity()

    fun startSelectCurrencyActivity()

    fun setPlaceName(name: String)

    fun hidePlaceCoordinates()

    fun setPlaceCoordinates(coordinates: String)

    fun showPlaceCoordinates()

    fun showAddPlaceButton()

    fun startPlacesActivity(latLng: LatLng?)

    fun startFullscreenImageActivity(imageUrl: String)

    fun close()

    fun setPaidBy(travelerName: String)

    fun setPaidFor(travelerNames: String)

    fun hidePaidBy()

    fun showPaidFor()

    fun hidePaidFor()

    /** Called with selected Traveler and updated TravelerSplits */
    fun showSplitDialog(
      paidByTraveler: Traveler,
      amount: CurrencyAmount,
      travelerSplits: TravelerSplits,
      onSaveClicked: (Traveler, TravelerSplits) -> Unit
    )

    /**
     * The callback passed in is onPaidByClicked, so accepting the warning opens the split dialog.
     */
    fun showUnevenSplitsWarning(openSplitDialog: () -> Unit)

    /** Called with paid by Traveler */
    fun showPaidByDialog(
      travelers: List<Traveler>,
      onTravelerSelected: (Traveler) -> Unit
    )

    fun startFeatureUpsellActivity(feature: FeatureUpsellActivity.Feature)

    fun setExcludeFromAvg(excludeFromAvg: Boolean)

    fun showExcludeFromDailyMetricsHint()

    fun setRefund(refund: Boolean)

    fun isRefund(): Boolean

    fun setAddToBudget(addToBudget: Boolean)

    fun setSelectedCategory(category: Category)

    fun setRefundOptionEnabled(enabled: Boolean)

    fun getRefundOptionEnabled(): Boolean

    fun isShowingCategories(): Boolean

    fun showAddToBudgetOption()

    fun hideAddToBudgetOption()

    fun getAddToBudget(): Boolean

    fun getExcludeFromAvg(): Boolean

    /**
     * Consumed only through getGeocodingObservable, which moves it onto the schedulers and turns
     * errors into GeocodingResult.Failure.
     */
    fun getGeocodingResult(): Observable<GeocodingResult>

    fun hideGeocodingProgress()

    fun showGeocodingProgress()

    /** Called with the spread amount and the number of days */
    fun showSpreadExpenseDialog(
      amount: CurrencyAmount,
      startDate: Date,
      maxDate: Date,
      numberOfDays: Int?,
      onCreateClicked: (CurrencyAmount, Int) -> Unit
    )

    fun showSpreadPeriod(amount: String, numberOfDays: Int)

    fun showInterstitialAd(
      onAdFinished: () -> Unit,
      onAdFailed: () -> Unit
    )

    /**
     * Checked first in onBackPressed so that back only clears focus from the amount field.
     */
    fun isAmountInputFocused(): Boolean

    fun hideSpreadPeriod()

    fun hasCamera(): Boolean

    fun hasLocationPermissions(): Boolean

    fun refreshLocation()
  }

//  VARIABLES

  private var createNew: Boolean = false
  /**
   * Set by both bindView overloads; any other method called before binding throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var view: View
  /**
   * Loaded with !! from the repository during binding, so binding fails outright when the user has
   * no active trip.
   */
  lateinit var activeTrip: Trip
  /**
   * Stays null while creating; when set, onSaveTransactionClicked takes the edit paths and
   * onDeleteClicked can run.
   */
  private var transaction: Transaction? = null
  private var selectedCountry: Country? = null
  /**
   * Always set by binding; the many !! reads elsewhere rely on that. It is replaced, not mutated,
   * when shares, the amount or the currency change.
   */
  private var travelerSplits: TravelerSplits? = null
  private var selectedTraveler: Traveler? = null
  private var place: Place? = null
  private var coordinates: LatLng? = null
  /**
   * Kept separately, together with currencySubscription, so that onCurrencySelected can stop a
   * late geocoding result from overwriting a currency the user picked.
   */
  private var countryCodeSubscription: Disposable? = null
  private var currencySubscription: Disposable? = null
  private val subscriptions = CompositeDisposable()
  private var selectedCategory: Category? = null
  /**
   * When set, saving produces one transaction per day of the period instead of a single one.
   */
  private var spreadPeriod: SpreadPeriod? = null
  /**
   * Holds the paid date; new entries start at the beginning of today, and onDateSet changes only
   * the year, month and day.
   */
  private val calendarTransactionPaid: Calendar =
    Calendar.getInstance(TimeZone.getDefault())
  private val calendarTransactionCreated: Calendar =
    Calendar.getInstance(TimeZone.getDefault())
  /**
   * Null until geocoding or the user provides a rate. Save, the paid-by dialog and the spread
   * dialog all refuse to continue while it is null. Its target currency is the currency the amount
   * is entered in, and invert() converts that amount into the home currency.
   */
  private var selectedFxRate: ConversionRate? = null
  private var imageUrl: String? = null
  /**
   * URLs of images that were replaced or removed; they are only scheduled for deletion in
   * unbindView, so an edit abandoned midway still cleans them up.
   */
  private val obsoleteImages = mutableListOf<String>()

//  SETTERS

  private fun setSelectedCategory(value: Category?) {
    this.selectedCategory = value
    value?.let {
      view.setSelectedCategory(it)
      if (value.isIncome) {
        view.showAddToBudgetOption()
        view.hidePaidFor()
        view.setRefund(false)
        view.setRefundOptionEnabled(false)
      } else {
        view.showPaidFor()
        view.hideAddToBudgetOption()
        view.setRefundOptionEnabled(true)
      }
    }
  }

  /**
   * Null hides the image; any other value shows it and hands the URL to the view.
   */
  private fun setImageUrl(value: String?) {
    this.imageUrl = value
    value?.let {
      view.showImage()
      view.setImageUrl(value)
    } ?: view.hideImage()
  }

  /**
   * A named place shows its name plus "lat, lng" coordinates. An unnamed one uses the coordinates
   * as its name, for example lat 48.85 and lng 2.35 show "48.85, 2.35", and hides the coordinate
   * line. Null shows the add-place button.
   */
  private fun setPlace(value: Place?) {
    this.place = value
    value?.let {
      it.name?.let { name ->
        view.setPlaceName(name)
        view.setPlaceCoordinates("${it.lat}, ${it.lng}")
        view.showPlaceCoordinates()
      } ?: kotlin.run {
        view.setPlaceName("${it.lat}, ${it.lng}")
        view.hidePlaceCoordinates()
      }
    } ?: view.showAddPlaceButton()
  }

  /**
   * replay().autoConnect() shares one upstream: the first subscriber starts geocoding and later
   * subscribers get the same results replayed, so the view's request runs once even with two
   * subscribers. A failure arrives as a single Failure item, never as an error.
   */
  private fun getGeocodingObservable(): Observable<GeocodingResult> =
    view.getGeocodingResult()
      .subscribeOn(ioScheduler)
      .observeOn(uiScheduler)
      .onErrorResumeNext(Observable.just(GeocodingResult.Failure))
      .replay()
      .autoConnect()

//  VIEW BINDING

  fun bindView(
    view: View
  ) {
    // createNew marks this as the fresh-entry path.
    this.view = view
    createNew = true
    // Preloads an ad only when the manager says this user should see one;
    // showAdIfAppropriateThenClose later checks whether it actually loaded.
    val adSubscription = interstitialAdManager.shouldSeeInterstitialAd()
      .subscribeOn(ioScheduler)
      .observeOn(uiScheduler)
      .subscribe { shouldSeeAd -> if (shouldSeeAd) view.loadAd() }
    subscriptions.add(adSubscription)
    activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)!!
    selectedTraveler = travelerRepository.getTravelerByUserIdSync(userSession.currentUserId)
    val travelers = activeTrip.travelers!!
    // Starts with every traveler selected, then narrows to the last remembered split for this
    // trip, keeping only IDs still in the trip. For example, travelers {a, b, c} with saved {b, d}
    // select {b}. If nothing remains, all stay selected.
    var selectedTravelers = travelers.map { it.uid!! }.toSet()
    val split: Set<String> = preferences.getLastSplit(activeTrip.uid!!)
    split.filter { it in selectedTravelers }
      .toSet()
      .takeIf { it.isNotEmpty() }
      ?.let { selectedTravelers = it }
    // Splits start at an amount of 0; onAmountChanged re-applies equal shares once an amount is
    // typed.
    travelerSplits = TravelerSplits.evenSplits(travelers, selectedTravelers, 0)
    showPaidByAndPaidFor(selectedTraveler!!, travelerSplits!!)

    calendarTransactionPaid.time = DateUtils.getBeginningOfDay(Date())
    calendarTransactionCreated.time = Date()
    view.hideDeleteButton()
    view.showGeocodingProgress()
    // The trip's latest transaction supplies the default payment method and category; with no
    // transactions, the first payment method and first category from their repositories are used.
    val latestTransaction: Transaction? = transactionRepository.getLatestTransactionSync(
      trip = activeTrip
    )
    view.setPaymentMethod(
      if (latestTransaction != null) latestTransaction.paymentMethod else paymentMethodRepository.getFirst()
    )
    setSelectedCategory(
      if (latestTransaction != null) latestTransaction.category!! else categoryRepository.getFirstCategory()
    )
    // The country subscriber must subscribe before the currency one, because the currency step
    // reads selectedCountry, which the first subscriber sets for the same result.
    val geocodingObservable = getGeocodingObservable()
    countryCodeSubscription = geocodingObservable.subscribe {
      // The coordinates are kept even when no place is set, so the place picker can open near the
      // current position.
      it.getPlace()?.getLatLng()?.let { coordinates = it }
      setPlace(it.getPlace())
      view.hideGeocodingProgress()
      // Only results carrying a country give a code; Failure or any other result falls back to the
      // country of the trip's latest transaction. That code may also be null, which leaves the
      // country unset.
      val countryCode: String? = when (it) {
        is GeocodingResult.WithCountryAndCity -> {
          it.countryCode
        }
        is GeocodingResult.WithCountry -> {
          it.countryCode
        }
        else -> {
          transactionRepository.getLatestTransactionSync(activeTrip)?.country?.code
        }
      }
      // A code the country repository does not know leaves selectedCountry and the view unchanged.
      countryCode?.let {
        countryRepository.getCountryByCodeSync(countryCode)?.let { country ->
          selectedCountry = country
          view.setCountry(country.localizedName)
        }
      }
    }
    subscriptions.add(countryCodeSubscription!!)
    // Emits only when a country was found and it maps to a currency; otherwise no rate is set and
    // the user must pick a currency before saving.
    currencySubscription = geocodingObservable
      .flatMap {
        // the country has been resolved by the subscription above
        selectedCountry?.code
          ?.let { code -> currencyHelper.getCurrencyForCountryCode(code) }
          ?.let { currency -> Observable.just(currency) }
          ?: Observable.empty<Currency>()
      }
      .subscribe {
        view.hideGeocodingProgress()
        // Uses the last rate the user chose between the trip's home currency and the local
        // currency, or a default one.
        val fxRate = fxRepository.getLastUserOrDefaultRate(
          activeTrip.homeCurrencyCode!!, it.currencyCode
        )
        displayConversionRate(fxRate)
      }
    subscriptions.add(currencySubscription!!)
    // New entries open with the category picker shown.
    view.showCategoryPicker()
  }

  fun onPlaceSelected(place: Place?) {
    setPlace(place)
  }

  /**
   * Besides storing the rate, this limits the amount field to the currency's fraction digits and
   * shows the rate scaled by 10^scale next to a unit of 10^scale in the source currency. For
   * example, a scale of 2 shows a rate of 0.0085 as 0.85 per 100.
   */
  private fun displayConversionRate(fxRate: ConversionRate) {
    selectedFxRate = fxRate
    view.setMaxDecimalPlaces(fxRate.targetCurrency.fractionDigits)
    val scale: Int = fxRate.getDisplayScale()
    val fxRateString: String =
      moneyFormatter.format(fxRate.decimal.scaleByPowerOfTen(scale), fxRate.targetCurrency)
    view.setCurrency(
      fxRate.targetCurrency, fxRateString,
      moneyFormatter.getIntegerPartWithSign(BigDecimal.ONE.scaleByPowerOfTen(scale), fxRate.sourceCurrency)
    )
    // A non-empty amount is parsed again in the new currency and written back, so its text follows
    // that currency's decimal places.
    if (!view.getAmountSpent().isBlank(arrayOf(",", "."))) {
      view.setAmountSpent(
        view.getAmountSpent()
          .toCurrencyAmount(fxRate.targetCurrency.currencyCode).getDecimalString()
      )
    }
  }

  /**
   * The edit path: the stored transaction, not geocoding, supplies country, currency, rate and
   * place.
   */
  fun bindView(
    view: View,
    transactionId: String
  ) {
    this.view = view
    this.createNew = false
    transaction = transactionRepository.getSync(transactionId)
    // For a spread, the summary shows the per-day transaction amount while the amount field shows
    // the whole spread total. The paid date moves to the spread's first day, so saving rebuilds
    // the spread from its start.
    transaction!!.spreadPeriod?.let {
      spreadPeriod = it
      view.showSpreadPeriod(
        transaction!!.currencyAmount.absoluteValue.getDecimalString(), spreadPeriod!!.days
      )
      view.setAmountSpent(spreadPeriod!!.amount.absoluteValue.getDecimalString())
      val dateString = transaction!!.spreadFirstYearMonthDayPaid!!
      calendarTransactionPaid.time = DateUtils.getDateFromYearMonthDayString(dateString)
    } ?: run {
      // Shows the magnitude only; the sign comes back through the refund toggle.
      view.setAmountSpent(
        transaction!!.currencyAmount.absoluteValue.getDecimalString()
      )
      calendarTransactionPaid.time = transaction!!.datePaid
    }
    // Geocoding is used here only to prefill coordinates for the place picker.
    subscriptions.add(getGeocodingObservable().subscribe {
      it.getPlace()?.getLatLng()?.let { coordinates = it }
    })
    val adSubscription = interstitialAdManager.shouldSeeInterstitialAd()
      .subscribeOn(ioScheduler)
      .observeOn(uiScheduler)
      .subscribe { shouldSeeAd -> if (shouldSeeAd) view.loadAd() }
    subscriptions.add(adSubscription)
    displayConversionRate(transaction!!.conversionRate)
    activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)!!
    // Falls back to the trip's first traveler when the transaction has none.
    selectedTraveler = transaction!!.traveler ?: activeTrip.travelers!!.first()
    // Income or an unsplit transaction gets an even split with only the payer selected. Otherwise
    // the stored splits are rebuilt against the transaction's amount.
    travelerSplits = if (transaction!!.isIncome || transaction!!.splits.isEmpty()) {
      TravelerSplits.evenSplits(
        activeTrip.travelers!!,
        setOf(selectedTraveler!!.uid!!),
        transaction!!.amount
      )
    } else {
      TravelerSplits.fromSplits(
        activeTrip.travelers!!,
        transaction!!.splits,
        transaction!!.amount
      )
    }
    showPaidByAndPaidFor(selectedTraveler!!, travelerSplits!!)
    setPlace(transaction!!.place)
    setImageUrl(transaction!!.imageUrl)
    view.showDeleteButton()
    view.setEnteredNotes(transaction!!.notes!!)
    view.setPaymentMethod(transaction!!.paymentMethod)
    view.setExcludeFromAvg(transaction!!.excludeFromAvg)
    // A refund is a negative expense; negative income does not count as a refund.
    view.setRefund(transaction!!.amount < 0 && !transaction!!.isIncome)
    selectedCountry = transaction!!.country
    selectedCountry?.let {
      view.setCountry(it.localizedName)
    }
    // Applied after the refund value, since an income category then clears and disables refund.
    setSelectedCategory(transaction!!.category!!)
    view.setDate(calendarTransactionPaid)
    // Keeps the original creation time so an update does not change it.
    calendarTransactionCreated.time = transaction!!.dateCreated
    view.setAddToBudget(transaction!!.addToBudget)
  }

  /**
   * Paid-by and paid-for text is shown only when the trip has more than one traveler; otherwise
   * paid-by is hidden.
   */
  private fun showPaidByAndPaidFor(paidBy: Traveler, paidFor: TravelerSplits) {
    if (paidFor.travelers.size > 1) {
      view.setPaidBy(paidBy.userNameOrEmail)
      view.setPaidFor(paidFor.getSelectedTravelersString())
    } else {
      view.hidePaidBy()
    }
  }

  fun onPaymentMethodClicked() {
    // Trips shared with external users offer every payment method in the repository; other trips
    // offer only the current user's own list.
    val paymentMethods: List<PaymentMethod> =
      if (activeTrip.isSharedWithExternalUsers()) {
        paymentMethodRepository.getAllSync()
      } else {
        userRepository.getUserByIdSync(userSession.currentUserId)
          .paymentMethods!!
      }
    view.showPaymentMethods(
      paymentMethods,
      { view.setPaymentMethod(it) },
      { view.startPaymentMethodsActivity() }
    )
  }

  /**
   * Checks run in this order: empty amount, missing rate, then a paid date after the trip end.
   * Each one stops the save before anything is stored.
   */
  fun onSaveTransactionClicked() {
    val amountSpentString: String = view.getAmountSpent()
    if (amountSpentString.isBlank(arrayOf(",", "."))) {
      view.showEmptyAmountError()
      return
    }
    if (selectedFxRate == null) {
      view.showNoCurrencyError()
      return
    }
    val paidOn: Date = calendarTransactionPaid.time
    if (paidOn.after(activeTrip.endDate)) {
      view.showDateAfterTripEndError(activeTrip.endDate!!)
      return
    }
    // The split is remembered before saving, so the next new entry in this trip starts with the
    // same travelers.
    preferences.setLastSplit(
      activeTrip.uid!!,
      travelerSplits!!.selectedTravelerIds
    )
    val amountSpent: CurrencyAmount =
      amountSpentString.toCurrencyAmount(selectedFxRate!!.targetCurrencyCode)
    // New entries are always created, as a single transaction or a spread. Editing a spread
    // recreates it, passing spreadId as deleteSpreadTransaction. If the period was removed, this
    // yields one transaction that replaces the whole spread. A plain transaction given a spread
    // period is deleted and replaced by the spread. Otherwise it is updated in place.
    if (transaction == null) {
      createTransactions(amountSpent, spreadPeriod)
    } else {
      when {
        transaction!!.spreadId != null -> {
          createTransactions(amountSpent, spreadPeriod, transaction!!.spreadId!!)
          showAdIfAppropriateThenClose()
          return
        }
        transaction!!.spreadId == null -> {
          spreadPeriod?.let {
            createTransactions(amountSpent, it, deleteTransaction = transaction!!.uid!!)
          } ?: run {
            updateTransaction(amountSpent)
          }
        }
      }
    }
    showAdIfAppropriateThenClose()
  }

  /**
   * The view closes in every branch. didShowInterstitialAd is recorded only after the ad finishes,
   * didNotShowInterstitialAd only when no ad was loaded, and neither when showing fails.
   */
  private fun showAdIfAppropriateThenClose() {
    if (view.isAdLoaded()) {
      analytics.trackTriggeredInterstitialAd()
      view.showInterstitialAd(
        onAdFinished = {
          analytics.trackDisplayedInterstitialAd()
          interstitialAdManager.didShowInterstitialAd()
          view.close()
        },
        onAdFailed = {
          analytics.trackFailedToDisplayInterstitialAd()
          view.close()
        }
      )
    } else {
      interstitialAdManager.didNotShowInterstitialAd()
      view.close()
    }
  }

  /**
   * A blank amount opens the dialog with zero. A new spread is offered 2 days by default.
   */
  fun updateSpreadPeriodClicked() {
    val amountSpentString = view.getAmountSpent()
    if (selectedFxRate == null) {
      view.showNoCurrencyError()
      return
    }
    val amountSpent: CurrencyAmount = if (amountSpentString.isBlank(arrayOf(",", "."))) {
      BigDecimal.ZERO.toCurrencyAmount(selectedFxRate!!.targetCurrencyCode)
    } else {
      amountSpentString.toCurrencyAmount(selectedFxRate!!.targetCurrencyCode)
    }
    view.showSpreadExpenseDialog(
      amountSpent, calendarTransactionPaid.time, activeTrip.endDate!!,
      spreadPeriod?.days ?: 2
    ) { amount, numberOfDays ->
      spreadPeriod?.let {
        spreadPeriod = it.copy(days = numberOfDays, amount = amountSpent)
      } ?: run {
        val uid = UUID.randomUUID().toString()
        val date = DateUtils.getDateStringYearMonthDay(calendarTransactionPaid.time)
        spreadPeriod = SpreadPeriod(uid, date, numberOfDays, amountSpent)
      }
      view.showSpreadPeriod(amount.absoluteValue.format(moneyFormatter), numberOfDays)
    }
  }

  /**
   * Only clears local state; saving an edited spread afterwards then replaces all of its
   * transactions with one.
   */
  fun deleteSpreadPeriodClicked() {
    spreadPeriod = null
    view.hideSpreadPeriod()
  }

  /**
   * Refund flips the sign of the amount, of the home-currency amount and of every split share.
   */
  private fun updateTransaction(amountSpent: CurrencyAmount) {
    val notes = view.getEnteredNotes()
    val excludeFromAvg = view.getExcludeFromAvg()
    val refund = view.isRefund()
    val addToBudget = view.getAddToBudget()
    // Converts the entered amount into the home currency through the inverted rate.
    val amountInHomeCurrency = selectedFxRate!!.invert()
      .convertAmount(amountSpent).run { amountInFractionalUnit }
    // Income carries no splits.
    val splits: List<Split> = when (selectedCategory!!.isIncome) {
      true -> listOf()
      false -> travelerSplits!!.getSplits(
        activeTrip.uid!!,
        transaction!!.uid!!,
        amountSpent.amountInFractionalUnit.changeSignum(refund),
        selectedFxRate!!
      )
    }
    val transactionUpdate = TransactionUpdate(
      uid = transaction!!.uid!!,
      amount = amountSpent.amountInFractionalUnit.changeSignum(refund),
      amountInHomeCurrency = amountInHomeCurrency.changeSignum(refund),
      currency = selectedFxRate!!.targetCurrency,
      rate = selectedFxRate!!.rate.toString(8),
      notes = notes,
      dateCreated = calendarTransactionCreated.time,
      datePaid = calendarTransactionPaid.time,
      yearMonthDayPaid = DateUtils.getDateStringYearMonthDay(calendarTransactionPaid.time),
      category = selectedCategory!!,
      country = selectedCountry,
      traveler = selectedTraveler!!,
      excludeFromAvg = excludeFromAvg,
      locationName = place?.name,
      latitude = place?.lat?.toString(6),
      longitude = place?.lng?.toString(6),
      imageUrl = imageUrl,
      addToBudget = addToBudget,
      splits = splits,
      paymentMethod = view.getPaymentMethod()
    )
    transactionRepository.updateTransaction(transactionUpdate)
  }

  private fun createTransactions(
    amountSpent: CurrencyAmount,
    spreadPeriod: SpreadPeriod?,
    deleteSpreadTransaction: String? = null,
    deleteTransaction: String? = null
  ) {
    // Each day gets the amount from amountSpent.spread(days); without a period, the single
    // transaction gets the full amount.
    val eachAmountSpent = spreadPeriod?.let {
      amountSpent.spread(it.days)
    } ?: amountSpent
    val notes = view.getEnteredNotes()
    val excludeFromAvg = view.getExcludeFromAvg()
    val refund = view.isRefund()
    val addToBudget = view.getAddToBudget()
    val eachAmountInHomeCurrency: Long =
      selectedFxRate!!.invert()
        .convertAmount(eachAmountSpent)
        .run { amountInFractionalUnit }
    val totalAmountInHomeCurrency: Long =
      selectedFxRate!!.invert()
        .convertAmount(amountSpent)
        .run { amountInFractionalUnit }
    val transactions = mutableListOf<Transaction>()
    // Loops once without a period. With a 3-day period, it builds transactions for the paid date
    // plus 0, 1 and 2 days.
    val limit = spreadPeriod?.days ?: 1
    for (i in (0 until limit)) {
      val date = DateUtils.plusDays(calendarTransactionPaid.time, i)
      val defaultSpreadId = UUID.randomUUID().toString()
      // Every day of a spread shares the period's id for its splits. A single transaction keys its
      // splits by a fresh random id, while its own spreadId stays null.
      val spreadId: String = spreadPeriod?.id ?: defaultSpreadId
      val defaultTransactionId = UUID.randomUUID().toString()
      val splits = travelerSplits!!.getSplits(
        activeTrip.uid!!,
        spreadId,
        eachAmountSpent.amountInFractionalUnit.changeSignum(refund),
        selectedFxRate!!
      )
      val transaction = Transaction(
        uid = defaultTransactionId,
        amount = eachAmountSpent.amountInFractionalUnit.changeSignum(refund),
        currencyCode = selectedFxRate!!.targetCurrencyCode,
        amountInHomeCurrency = eachAmountInHomeCurrency.changeSignum(refund),
        homeCurrencyCode = activeTrip.homeCurrency.currencyCode,
        notes = notes,
        yearMonthDayPaid = DateUtils.getDateStringYearMonthDay(date),
        dateCreated = calendarTransactionCreated.time,
        category = selectedCategory,
        country = selectedCountry,
        tripId = activeTrip.uid,
        accessId = activeTrip.accessId,
        traveler = selectedTraveler,
        excludeFromAvg = excludeFromAvg,
        spreadId = spreadPeriod?.id,
        spreadFirstYearMonthDayPaid =
        DateUtils.getDateStringYearMonthDay(calendarTransactionPaid.time),
        spreadCount = spreadPeriod?.days ?: 0,
        spreadAmount = spreadPeriod?.amount?.amountInFractionalUnit ?: 0,
        locationName = place?.name,
        imageUrl = imageUrl,
        rate = selectedFxRate!!.rate.toString(8),
        lat = place?.lat?.toString(6),
        lng = place?.lng?.toString(6),
        addToBudget = addToBudget,
        paymentMethod = view.getPaymentMethod()
      )
      // Splits are attached only to expenses, as in updateTransaction.
      if (!selectedCategory!!.isIncome) transaction.splits.addAll(splits)
      transactions.add(transaction)
    }
    // deleteTransaction wins if both deletion arguments are given; with neither, the transactions
    // are only added.
    if (deleteTransaction != null) {
      transactionRepository.deleteThenAddTransactions(transactions, deleteTransaction)
    } else if (deleteSpreadTransaction != null) {
      transactionRepository.deleteAllThenAddTransactions(transactions, deleteSpreadTransaction)
    } else {
      transactionRepository.addTransactions(transactions)
    }
    // Analytics gets an empty code when no country is set. The amount tracked is the per-day
    // amount, along with the number of days.
    val countryCode = if (selectedCountry != null) selectedCountry!!.code else ""
    analytics.trackCreatedTransaction(
      notes,
      selectedCategory!!.name!!,
      selectedCategory!!.uid!!,
      countryCode!!,
      eachAmountSpent.amountInFractionalUnit,
      selectedFxRate!!.targetCurrencyCode,
      !activeTrip.isOwnedBy(userSession.currentUserId),
      spreadPeriod?.days ?: 1,
      selectedCategory!!.isIncome,
      travelerSplits!!.selectedTravelers.size
    )
  }

  fun unbindView() {
    // The current image is passed too, not only replaced ones; which files actually go is left to
    // DeleteImageWorker.
    imageUrl?.let {
      deleteImageIfObsolete(imageUrl = it)
    }
    for (image in obsoleteImages) {
      deleteImageIfObsolete(imageUrl = image)
    }
    // clear() disposes every subscription but leaves the container usable if the presenter is
    // bound again.
    subscriptions.clear()
  }

  fun onCurrencyClicked() {
    view.startSelectCurrencyActivity()
  }

  fun onCurrencySelected(rate: ConversionRate) {
    // Split shares are rescaled from the old currency to the new one only when a previous rate
    // existed.
    selectedFxRate?.let {
      travelerSplits = travelerSplits!!.updateScale(
        selectedFxRate!!.targetCurrencyCode, rate.targetCurrencyCode
      )
    }
    // Disposing both geocoding subscriptions stops a pending result from overwriting the currency
    // or country the user now controls.
    countryCodeSubscription?.let {
      view.hideGeocodingProgress()
      countryCodeSubscription!!.dispose()
    }
    currencySubscription?.let {
      view.hideGeocodingProgress()
      currencySubscription!!.dispose()
    }
    displayConversionRate(rate)
    // Moves focus to the amount when it is still empty.
    if (view.getAmountSpent().isBlank()) view.selectAmountTextField()
  }

  fun onCountryClicked() {
    view.startSelectCountryActivity()
  }

  fun onCountrySelected(countryCode: String) {
    // An unknown code sets the country to null and clears it in the view.
    selectedCountry = countryRepository.getCountryByCodeSync(countryCode)
    view.setCountry(selectedCountry?.localizedName)
  }

  fun onPlaceClicked() {
    analytics.trackPlaceClicked()
    view.startPlacesActivity(coordinates)
  }

  fun onRemovePlaceClicked() {
    setPlace(null)
    view.showAddPlaceButton()
  }

  /**
   * A spread is deleted as a whole by its spreadId; otherwise only this transaction goes. Both
   * need a bound transaction.
   */
  fun onDeleteClicked() {
    transaction!!.spreadId?.let {
      transactionRepository.deleteAll(it)
    } ?: run {
      transactionRepository.delete(transaction!!.uid!!)
    }
    view.close()
  }

  /**
   * Autocomplete copies only notes and category; amount, date and splits stay as entered.
   */
  fun onAutoCompleteTransactionSelected(transaction: Transaction) {
    view.setEnteredNotes(transaction.notes!!)
    setSelectedCategory(transaction.category!!)
  }

  fun onAutoCompleteTransactionFromPickerSelected(transaction: Transaction) {
    view.setEnteredNotes(transaction.notes!!)
    setSelectedCategory(transaction.category!!)
    view.hideCategoryPicker()
    if (view.getAmountSpent().isBlank()) view.selectAmountTextField()
  }

  fun onDateClicked() {
    view.showDatePickerDialog(calendarTransactionPaid)
  }

  /**
   * Calendar months are zero-based, as in Calendar.set. The candidate date is cut to the start of
   * the day and checked against the trip end before the stored calendar changes.
   */
  fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
    val date: Date = Calendar.getInstance(TimeZone.getDefault())
      .let { calendar ->
        calendar.set(year, month, dayOfMonth)
        calendar.time
      }
      .beginningOfDay()
    if (date.after(activeTrip.endDate)) {
      view.showDateAfterTripEndError(activeTrip.endDate!!)
    } else {
      // Only year, month and day change; the time of day already held in the calendar is kept.
      calendarTransactionPaid.set(year, month, dayOfMonth)
      view.setDate(calendarTransactionPaid)
    }
  }

  fun onPaidByClicked() {
    if (selectedFxRate == null) {
      view.showNoCurrencyError()
      return
    }
    // A blank amount opens the dialogs with zero.
    val amountSpent: CurrencyAmount = if (view.getAmountSpent().isBlank(arrayOf(",", "."))) {
      BigDecimal.ZERO.toCurrencyAmount(selectedFxRate!!.targetCurrencyCode)
    } else {
      view.getAmountSpent().toCurrencyAmount(selectedFxRate!!.targetCurrencyCode)
    }
    if (selectedCategory!!.isIncome) {
      // income can only be paid to a single traveler
      view.showPaidByDialog(activeTrip.travelers!!) {
        selectedTraveler = it
        showPaidByAndPaidFor(selectedTraveler!!, travelerSplits!!)
      }
    } else {
      view.unselectAmountTextField()
      // Saving the dialog writes the sum of the custom shares back as the amount. For example,
      // shares of 1250 and 750 fractional units give 2000 units, or 20 in a two-decimal currency.
      view.showSplitDialog(
        selectedTraveler!!, amountSpent, travelerSplits!!
      ) { paidByTraveler, updatedSplits ->
        selectedTraveler = paidByTraveler
        travelerSplits = updatedSplits
        view.setAmountSpent(
          CurrencyAmount
            .fromFractionalAmount(updatedSplits.getSumOfCustomSplitShares(), selectedFxRate!!.targetCurrencyCode)
            .getDecimalString()
        )
        // spread period might need update now that we have an explicit amount spent
        onAmountChanged()
        showPaidByAndPaidFor(selectedTraveler!!, updatedSplits)
      }
    }
  }

  fun excludeFromDailyMetricsToggled() {
    if (view.getExcludeFromAvg()) {
      view.showExcludeFromDailyMetricsHint()
    }
  }

  /**
   * Silently ignores a blank amount. With a rate, an even split gets equal shares of the new
   * amount while custom splits are left alone, and any spread period takes the new amount and
   * refreshes its per-day summary.
   */
  fun onAmountChanged() {
    val amountString: String = view.getAmountSpent()
    if (amountString.isBlank(arrayOf(",", "."))) return
    val conversionRate: ConversionRate = this.selectedFxRate ?: run {
      view.showNoCurrencyError()
      return
    }
    val amount = amountString.toCurrencyAmount(conversionRate.targetCurrencyCode)
    if (travelerSplits!!.isSplitEvenly) {
      travelerSplits = travelerSplits!!.applyEqualShares(amount.amountInFractionalUnit)
    }
    spreadPeriod?.let {
      spreadPeriod = it.copy(amount = amount)
      view.showSpreadPeriod(
        amount.spread(spreadPeriod?.days ?: 1).absoluteValue.format(moneyFormatter),
        spreadPeriod?.days ?: 1
      )
    }
  }

  fun onOpenedFromNotification() {
    analytics.trackClickedOnReminderNotification()
  }

  fun onImageChosen(contentResolver: ContentResolver, uri: Uri, type: MediaType) {
    // Clears the shown image and shows the image area once the upload starts, acting as a loading
    // state.
    view.setImageUrl("")
    subscriptions.add(
      imageService.uploadImage(
        userSession.currentUserId, contentResolver, uri, type
      )
        .subscribeOn(ioScheduler)
        .observeOn(uiScheduler)
        .doOnSubscribe {
          view.showImage()
        }
        .subscribe { result ->
          when (result.isSuccess) {
            true -> {
              val imageUpload = result.valueOrNull!!.result
              // After a successful upload, the previous image is marked obsolete rather than
              // deleted right away.
              imageUrl?.let {
                obsoleteImages.add(it)
              }
              setImageUrl(imageUpload.url)
              view.setImageUrl(imageUpload.url)
              Timber.d("Image upload successful: ${imageUpload.url}")
            }
            false -> {
              when (result.isNetworkError) {
                true -> view.showConnectionError()
                false -> view.showUnknownError()
              }
              // On failure, the earlier image is restored if there was one; otherwise the image
              // area is hidden again.
              if (imageUrl == null) view.hideImage()
              else view.setImageUrl(imageUrl!!)
              Timber.e("Image upload failed: ${result.errorOrNull!!}")
            }
          }
        }
    )
  }

  fun onSelectImageClicked() {
    // Picking an image is a premium feature; other users see the upgrade dialog.
    subscriptions.add(
      purchasesHelper.hasPremiumAccess(ioScheduler)
        .observeOn(uiScheduler)
        .subscribe { hasPremiumAccess ->
          if (hasPremiumAccess) {
            view.showImageSourceDialog(
              onTakePhotoClicked = { view.takePhoto() },
              onPickImageClicked = { view.openImageChooser() }
            )
          } else {
            view.showUpgradePremiumDialog()
          }
        }
    )
  }

  /**
   * Deletion is deferred to unbindView through obsoleteImages.
   */
  fun onRemoveImageClicked() {
    imageUrl?.let {
      obsoleteImages.add(it)
      setImageUrl(null)
    }
    view.hideImage()
  }

  fun onImageClicked() {
    imageUrl?.let {
      view.startFullscreenImageActivity(it)
    }
  }

  private fun deleteImageIfObsolete(imageUrl: String) {
    DeleteImageWorker.DefaultScheduler().schedule(userSession.currentUserId, imageUrl)
  }

  fun onCategoryIconClicked() {
    view.showCategoryPicker()
  }

  fun onCategorySelected(category: Category) {
    setSelectedCategory(category)
    view.hideCategoryPicker()
    if (view.getAmountSpent().isBlank()) view.selectAmountTextField()
  }

  fun onOverlayClicked() {
    view.hideCategoryPicker()
    if (view.getAmountSpent().isBlank()) view.selectAmountTextField()
  }

  /**
   * Returns true when the press was consumed: first by clearing focus from the amount field, then
   * by closing the category picker. False leaves back handling to the caller.
   */
  fun onBackPressed(): Boolean {
    when {
      view.isAmountInputFocused() -> {
        view.unselectAmountTextField()
        return true
      }
      view.isShowingCategories() -> {
        view.hideCategoryPicker()
        if (view.getAmountSpent().isBlank()) view.selectAmountTextField()
        return true
      }
      else -> return false
    }
  }

  /**
   * Uneven splits block direct editing of the amount, because the amount is derived from the
   * custom shares. The field is unselected, a warning that leads to the split dialog is shown, and
   * false refuses the focus.
   */
  fun onAmountTextFieldSelected(): Boolean {
    if (!travelerSplits!!.isSplitEvenly) {
      view.unselectAmountTextField()
      view.showUnevenSplitsWarning(this::onPaidByClicked)
      return false
    }
    return true
  }

}
