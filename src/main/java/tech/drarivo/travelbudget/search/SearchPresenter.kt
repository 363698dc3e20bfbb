/*
 * Presenter for a search screen over the active trip's transactions: bindView stores the filters,
 * then subscribes the View to repository streams for transactions, categories, countries,
 * travelers, payment methods and premium access. Later filter picks and search-term edits call
 * filterAndSearch, which swaps one search subscription for a new one built from the current filter
 * ids. The four filter ids, hasPremiumAccess and the user snapshot are shared between the streams
 * and the handlers. bindView must run before any handler, because view and user are lateinit;
 * unbindView drops every subscription.
 */
package tech.drarivo.travelbudget.search

import android.util.Pair
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.RealmResults
import java.util.Currency
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.model.firstOrDeviceCurrency
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import tech.drarivo.travelbudget.util.getDeviceDefaultCurrency

@PerView
class SearchPresenter @Inject constructor(
  private val tripRepository: TripRepository,
  private val transactionRepository: TransactionRepository,
  private val userSession: UserSession,
  private val paymentMethodRepository: PaymentMethodRepository,
  private val userRepository: UserRepository,
  private val purchasesHelper: PurchasesHelper,
  private val analytics: Analytics,
  @IoScheduler private val ioScheduler: Scheduler,
  @UiScheduler private val uiScheduler: Scheduler
) {
  /**
   * Filter ids are set at bind time and by the on*Selected handlers, and are passed as they are to
   * searchTransactions on each search.
   */
  var categoryId: String? = null
    private set
  var travelerId: String? = null
    private set
  var paymentMethodId: String? = null
    private set
  var countryCode: String? = null
    private set
  /**
   * Stays false until the purchases stream emits, so onSearchTermEdited treats the user as
   * non-premium until then.
   */
  private var hasPremiumAccess = false
  /**
   * Kept out of subscriptions so that each new search can dispose only the previous search.
   */
  private var searchSubscription: Disposable? = null

  private val subscriptions = CompositeDisposable()
  private lateinit var view: View
  /**
   * Loaded once in bindView; onSearchTermEdited reads canFilterWithoutPremium from this snapshot,
   * while the premium callback loads the user again.
   */
  private lateinit var user: User

  fun bindView(view: View, categoryId: String?, travelerId: String?, paymentMethodId: String?, countryCode: String?) {
    this.view = view
    this.categoryId = categoryId
    this.travelerId = travelerId
    this.paymentMethodId = paymentMethodId
    this.countryCode = countryCode
    user = userRepository.getUserByIdSync(userSession.currentUserId)

    // With all four ids null the event source is "search"; a single non-null id, such as a
    // categoryId, makes it "filter".
    val from = if (categoryId == null && travelerId == null && paymentMethodId == null && countryCode == null) "search" else "filter"
    analytics.trackViewedSearch(from)

    // Unset trips are filtered out, so nothing reaches the view without an active trip; switchMap
    // drops the old trip's transaction stream when the active trip changes.
    subscriptions.add(
      tripRepository.getActiveTrip(userSession.currentUserId)
        .filter { it.isSet }
        .map { it.value }
        .switchMap { trip ->
          transactionRepository.getTransactions(trip.uid!!)
            .map { transactions -> trip to transactions }
        }
        .subscribe { (trip, transactions) ->
          view.setTransactions(transactions.firstOrDeviceCurrency, transactions, trip)

          // Hide the filters if there are no transactions.
          if (transactions.isEmpty()) {
            // Nothing in this presenter shows the filters again once they are hidden.
            view.hideFilters()
          }
        }
    )

    // The preselected category is matched by uid; if no uid matches, the selection is null.
    subscriptions.add(
      tripRepository.getCategoriesInCurrentTrip(userSession.currentUserId).subscribe { categories ->
        view.setCategories(categories, categories.firstOrNull { it.uid == categoryId })
      }
    )

    subscriptions.add(
      tripRepository.getCountriesInCurrentTrip(userSession.currentUserId).observeOn(uiScheduler).subscribe { countries ->
        view.setCountries(countries, countryCode)
      }
    )

    subscriptions.add(
      tripRepository.getActiveTrip(userSession.currentUserId)
        .filter { it.isSet }
        .map { it.value!! }
        .subscribe { trip ->
          val travelers = trip.travelers!!
          // The travelers filter appears only for trips with two or more travelers; with zero or
          // one it is hidden.
          if (travelers.size > 1) {
            view.showTravelersFilter()
            view.setTravelers(travelers, travelers.firstOrNull { it.uid == travelerId })
          } else {
            view.hideTravelersFilter()
          }
        }
    )

    // The payment method source is chosen once, at bind time: shared trips list every payment
    // method from the repository, and other trips list the current user's own methods.
    val activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)
    if (activeTrip != null && activeTrip.isSharedWithExternalUsers()) {
      subscriptions.add(
        paymentMethodRepository.getAll().subscribe {
          view.setPaymentMethods(it, it.firstOrNull { paymentMethod -> paymentMethod.uid == paymentMethodId })
        }
      )
    } else {
      subscriptions.add(
        userRepository.getUser(userSession.currentUserId).map { it.paymentMethods!! }.subscribe { paymentMethods ->
          view.setPaymentMethods(paymentMethods, paymentMethods.firstOrNull { it.uid == paymentMethodId })
        }
      )
    }

    // Overlay rule: premium hides it; otherwise, users who can filter without premium see it only
    // while the search term is not blank; all other users always see it.
    subscriptions.add(
      purchasesHelper.hasPremiumAccess(ioScheduler)
        .observeOn(uiScheduler)
        .subscribe { hasPremiumAccess ->
          this.hasPremiumAccess = hasPremiumAccess

          val user = userRepository.getUserByIdSync(userSession.currentUserId)
          if (hasPremiumAccess) {
            view.hidePremiumOverlay()
          } else if (user.canFilterWithoutPremium) {
            if (isSearchTermEmpty(view)) {
              view.hidePremiumOverlay()
            } else {
              view.showPremiumOverlay()
            }
          } else {
            view.showPremiumOverlay()
          }
        }
    )
  }

  /**
   * clear disposes all the bind subscriptions but keeps the CompositeDisposable usable for the
   * next bindView.
   */
  fun unbindView() {
    subscriptions.clear()
    searchSubscription?.dispose()
  }

  /**
   * Does nothing when there is no active trip.
   */
  fun onTransactionClicked(transactionId: String?) {
    val trip = tripRepository.getActiveTripSync(userSession.currentUserId)
    if (trip != null) {
      view.startTransactionDetailsActivity(transactionId, trip.uid)
    }
  }

  fun onSearchTermEdited() {
    // Only users who lack premium but can filter without it have the overlay updated here, so it
    // follows whether the term is blank; the search then runs for every user.
    if (!hasPremiumAccess && user.canFilterWithoutPremium) {
      if (isSearchTermEmpty(view)) {
        view.hidePremiumOverlay()
      } else {
        view.showPremiumOverlay()
      }
    }
    filterAndSearch(view.searchTerm)
  }

  private fun filterAndSearch(term: String) {
    // Disposing first means only results for the latest term and filters reach the view.
    searchSubscription?.dispose()
    // Example: " food, taxi" trims to "food, taxi" and splits to ["food", "", "taxi"], because the
    // comma and the space that follows each act as a separator; a blank term gives [""].
    val searchTerms = term.trim().split(" ", ",", ";")
    searchSubscription =
      tripRepository.getActiveTrip(userId = userSession.currentUserId)
        .filter { it.isSet }
        .map { it.value }
        .switchMap { trip ->
          transactionRepository.searchTransactions(
            trip = trip!!,
            terms = searchTerms,
            categoryId = categoryId,
            countryCode = countryCode,
            paymentMethodId = paymentMethodId,
            travelerId = travelerId
          ).map { Pair(trip, it) }
        }
        .subscribe { tripAndTransactions ->
          val transactions = tripAndTransactions.second
          val trip = tripAndTransactions.first
          // The home currency comes from the first result, or from the device default when there
          // are no results.
          val homeCurrency = if (transactions.isEmpty()) getDeviceDefaultCurrency() else transactions[0]!!.homeCurrency
          view.setTransactions(homeCurrency, transactions, trip)
        }
  }

  /**
   * Each selection handler stores the new value, then searches again with the current term.
   */
  fun onCountrySelected(code: String?) {
    countryCode = code
    filterAndSearch(view.searchTerm)
  }

  fun onCategorySelected(id: String?) {
    categoryId = id
    filterAndSearch(view.searchTerm)
  }

  fun onPaymentMethodSelected(paymentMethodId: String?) {
    this.paymentMethodId = paymentMethodId
    filterAndSearch(view.searchTerm)
  }

  fun onTravelerSelected(travelerId: String?) {
    this.travelerId = travelerId
    filterAndSearch(view.searchTerm)
  }

  fun onPremiumButtonClicked() {
    analytics.trackClickedOnPremium(FeatureUpsellActivity.Feature.SEARCH.analyticsName)
    view.startPremiumSubscriptionsActivity()
  }

  /**
   * Blank means empty or whitespace only.
   */
  fun isSearchTermEmpty(view: View) = view.searchTerm.isBlank()

  /**
   * Implemented by the screen; the presenter pushes data and visibility changes through it and
   * reads the current search term from it.
   */
  interface View {
    val searchTerm: String

    fun setTransactions(homeCurrency: Currency, transactions: RealmResults<Transaction>, activeTrip: Trip)

    fun setCategories(categories: List<Category>, selectedCategory: Category?)

    fun setTravelers(travelers: List<Traveler>, selectedTraveler: Traveler?)

    fun setCountries(countryCodes: List<String>, selectedCountryCode: String?)

    fun setPaymentMethods(paymentMethods: List<PaymentMethod>, selectedPayementMethod: PaymentMethod?)

    fun startTransactionDetailsActivity(uid: String?, tripId: String?)

    fun showLoadingDialog()

    fun hideLoadingDialog()

    fun showUnknownError()

    fun hideFilters()

    fun showTravelersFilter()

    fun hideTravelersFilter()

    fun setCategoryName(name: String)

    fun setPaymentMethodName(paymentMethod: PaymentMethod)

    fun startPremiumSubscriptionsActivity()

    fun showPremiumOverlay()

    fun hidePremiumOverlay()

    fun setTitleCash()

    fun setTitleCreditCard()
  }
}
