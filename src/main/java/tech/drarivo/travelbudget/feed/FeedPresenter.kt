/*
 * Drives a travel-budget feed screen by connecting repository streams to a passive View once
 * bindView is called. bindView starts several subscriptions that show or hide cards, track the
 * active trip and build the month filter. Each new active trip resets the timespan, and
 * setTimespan then reloads that trip's transactions into the view. Those transactions also drive a
 * scroll anchor that a Realm change listener keeps current. unbindView disposes the per-timespan
 * subscription, detaches the listener and clears the shared subscriptions; methods that touch view
 * need bindView to have run first.
 */
package tech.drarivo.travelbudget.feed

import com.google.firebase.auth.FirebaseAuth

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.util.Currency
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.extension.Timespan
import tech.drarivo.travelbudget.common.extension.monthsBetween
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import tech.drarivo.travelbudget.repositories.model.DailyTotals
import tech.drarivo.travelbudget.util.DateUtils

import timber.log.Timber

@PerView
class FeedPresenter @Inject constructor(
  private val tripRepository: TripRepository,
  private val userRepository: UserRepository,
  private val travelerRepository: TravelerRepository,
  private val transactionRepository: TransactionRepository,
  private val userSession: UserSession,
  private val analytics: Analytics,
  private val firebaseAuth: FirebaseAuth,
  private val purchasesHelper: PurchasesHelper,
  private val preferences: Preferences,
  @UiScheduler private val uiScheduler: Scheduler,
  @IoScheduler private val ioScheduler: Scheduler) {

  /**
   * Set only in bindView; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var view: View
  /**
   * Holds the streams started in bindView; clear() rather than dispose() keeps it usable for a
   * later bindView.
   */
  private val subscriptions = CompositeDisposable()
  /**
   * Written by the active-trip stream in bindView with the latest trip's uid.
   */
  private var tripId: String? = null
  /**
   * Kept outside the composite so setTimespan can replace it without cancelling the other streams.
   */
  private var transactionsSubscription: Disposable? = null
  /**
   * Null means the whole trip is loaded; it is also passed back to the dropdown as the current
   * selection.
   */
  private var timespan: Timespan? = null
  /**
   * The result set that currently carries transactionsChangeListener, so the listener can be
   * detached when the set is replaced or the view unbinds.
   */
  private var observedTransactions: RealmResults<Transaction>? = null
  /**
   * Recomputes only the scroll anchor when Realm updates the observed results; the list itself is
   * not reloaded here.
   */
  private val transactionsChangeListener = RealmChangeListener<RealmResults<Transaction>> { transactions ->
    val anchor = calculateScrollAnchor(transactions)
    view.setScrollPositionAnchor(anchor.first, anchor.second)
  }

  internal fun bindView(view: View) {
    this.view = view

    // The view is still stored, so the click handlers work, but no streams are started.
    if (!userSession.isLoggedIn) {
      // User has signed out
      return
    }

    if (userSession.shouldSeeRateTheAppCard()) {
      view.showRateTheAppDialog()
      // Records when the dialog was shown.
      preferences.lastSeenRateTheAppDialog = Date()
    }

    subscriptions.add(
        userRepository.getUserById(userSession.currentUserId)
            .subscribe(Consumer<User> { user ->
              if ("anonymous" == user.email && firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser()!!.isAnonymous()) {
                // A stored email of the literal "anonymous" is replaced with the signed-in,
                // non-anonymous Firebase account's email.
                val newEmail = firebaseAuth.getCurrentUser()!!.getEmail()
                updateUserEmail(userSession.currentUserId, newEmail)
              }
            }))

    // The completed Completable delays by five seconds, then switches to the UI scheduler before
    // following the user's updates. The card appears only when both flags are false.
    subscriptions.add(
        Completable.complete()
            .delay(5, TimeUnit.SECONDS)
            .observeOn(uiScheduler)
            .andThen(userRepository.getUserUpdatesById(userSession.currentUserId))
            .subscribe { user ->
              if (!user.hasSignedUpOnVersion154OrLater && !user.hasMigratedPurchases) {
                view.showPurchaseMigrationInfoCard()
              } else {
                view.hidePurchaseMigrationInfoCard()
              }
            })

    // Show first card
    subscriptions.add(
        tripRepository.hasActiveTrip(userSession.currentUserId)
            .subscribe(
                { hasActiveTrip ->
                  if (hasActiveTrip) {
                    view.hideGetStartedCard()
                  } else {
                    // No active trip - filter by month makes no sense
                    view.hideFilterByMonthFilter()
                    view.showGetStartedCard()
                  }

                },
                { e -> Timber.e(e) }))

    subscriptions.add(
        tripRepository.getActiveTrip(userSession.currentUserId)
            .filter { it.isSet }
            .map { it.value!! }
            .subscribe(
                { trip -> tripId = trip.uid },
                { e -> Timber.e(e) }))

    // Show second card
    subscriptions.add(
        tripRepository.hasActiveTrip(userSession.currentUserId)
            .filter { hasActiveTrip -> hasActiveTrip }
            .flatMap { userRepository.getUserById(userSession.currentUserId) }
            .subscribe(
                { user ->
                  if (userSession.shouldSeeConnectToGoogleCard()) {
                    view.showConnectGoogleCard()
                  }
                  if (userSession.shouldSeeShareTripCard()) {
                    // The synchronous lookup is force-unwrapped, so a null active trip here
                    // throws; only the trip's owner sees the share card.
                    if (tripRepository.getActiveTripSync(userSession.currentUserId)!!.isOwnedBy(user.uid!!)) {
                      view.showShareTripCard()
                    }
                  }
                },
                { e -> Timber.e(e) }
            )

    )

    // The uid goes through distinctUntilChanged, so a repeated emission of the same trip does not
    // reset the filter. switchMap drops the previous trip's transaction stream.
    subscriptions.add(
        tripRepository.getActiveTrip(userSession.currentUserId)
            .filter { it.isSet }
            .map { it.value!!.uid }
            .distinctUntilChanged()
            .doOnNext {
              // Resets the filter to the whole trip, which also reloads the list through
              // setTimespan.
              setTimespan(null)
              view.resetFilterByMonth()
            }
            .switchMap { tripId -> transactionRepository.getTransactions(tripId!!) }
            .map { transactions ->

              if (transactions.isEmpty()) {
                return@map emptyList<Timespan>()
              }

              // A null last element or date falls back to now, and a null first falls back to the
              // last date. The result feeds monthsBetween.
              val lastTransactionDate = transactions.last()?.datePaid ?: Date()
              val firstTransactionDate = transactions.first()?.datePaid ?: lastTransactionDate

              return@map lastTransactionDate.monthsBetween(firstTransactionDate)
            }
            .distinctUntilChanged()
            .subscribe {
              // Only a result with two or more timespans gets the dropdown; otherwise the filter
              // is cleared and hidden.
              if (it.size > 1) {
                // Show filter dropdown
                view.setAvailableGroupingTimespans(it, timespan) { timespan ->
                  setTimespan(timespan)
                }
                view.showFilterByMonthFilter()
              } else {
                // Trip is within one month, no need to filter
                setTimespan(null)
                view.hideFilterByMonthFilter()
              }
            })

    // Headers are delivered on the UI scheduler.
    subscriptions.add(
        tripRepository.getDailySpends(userSession.currentUserId)
            .observeOn(uiScheduler)
            .subscribe { dailySpendings -> view.setHeaders(dailySpendings) })
  }

  /**
   * Returns the index to anchor on and whether it is a today anchor. Example: dates [tomorrow,
   * yesterday] pass both early checks because the first is not before now, and the loop stops at
   * index 1, giving (1, true).
   */
  fun calculateScrollAnchor(transactions : RealmResults<Transaction>) : Pair<Int, Boolean> {
    if (transactions.isEmpty() || DateUtils.isInTheFuture(transactions.last()!!.datePaid)) {
      // No today anchor when the trip is in the future or there are no transactions
      return Pair(0, false)
    }

    var todayAnchor = 0
    // If the first and last dates are both before now, the whole list is past and there is no
    // anchor.
    if (transactions.first()!!.datePaid.before(Date()) && transactions.last()!!.datePaid.before(Date())) {
      // No anchor is included - everything is in the past
      return Pair(0, false)
    }

    // Find first transaction which is not in the future
    for (i in 0 until transactions.size) {
      // Picks the first index whose date is not in the future; the result is 0 if the loop finds
      // none.
      if (!DateUtils.isInTheFuture(transactions[i]!!.datePaid)) {
        todayAnchor = i
        break
      }
    }

    return Pair(todayAnchor, true)
  }

  /**
   * The listener is removed before observedTransactions is nulled, otherwise the reference to
   * detach it would be lost.
   */
  internal fun unbindView() {
    transactionsSubscription?.dispose()
    observedTransactions?.removeChangeListener(transactionsChangeListener)
    observedTransactions = null
    try {
      // Logged at error level with the current count before clearing.
      Timber.e("No. of subscriptions: ${subscriptions.size()}")
      // An IllegalStateException from clearing is logged instead of propagating.
      subscriptions.clear()
    } catch (e: IllegalStateException) {
      Timber.e(e)
    }
  }

  internal fun onShareClicked() {
    view.startAddTravelerActivity()
  }

  internal fun onCreateTripClicked() {
    view.startNewTripActivity()
  }

  internal fun onTransactionClicked(transaction: Transaction) {
    // Transfers open a separate screen; a null uid throws on either branch.
    if (transaction.isTransfer) {
      view.startTransferActivity(transaction.uid!!)
    } else {
      view.startTransactionDetailsActivity(transaction.uid!!)
    }
  }

  internal fun onShareTripCardDismissed() {
    userRepository.setHasSeenShareTripCard(userSession.currentUserId)
  }

  internal fun onConnectGoogleClicked() {
    view.startConnectAccountActivity()
  }

  /**
   * The user email is updated first and the traveler email only after it completes. Errors are
   * logged, and the disposable is not added to subscriptions, so it outlives unbindView.
   */
  private fun updateUserEmail(userId: String, email: String?) {
    userRepository.updateUserEmail(userId, email)
        .andThen(travelerRepository.updateTravelerEmail(userId, email))
        .subscribe(
            { },
            { e -> Timber.e(e) })
  }

  internal fun onDismissGoogleConnect() {
    view.hideConnectGoogleCard()
    // Stores the dismissal time in preferences.
    preferences.lastSeenConnectToGoogleCard = Date()
  }

  fun onScrollToBeginningClicked() {
    view.resetScrollPosition(true)
  }

  /**
   * Called from the dropdown callback and from the trip-reset path, so each call disposes the
   * previous load first. Each active-trip emission takes one snapshot through firstOrError: it
   * uses the timespan's range when one is set, else all transactions.
   */
  fun setTimespan(timespan: Timespan?) {
    this.timespan = timespan
    transactionsSubscription?.dispose()
    transactionsSubscription = tripRepository.getActiveTrip(userSession.currentUserId)
        .filter { it.isSet }
        .map { it.value!! }
        .flatMapSingle { trip ->

          // Get transactions based on selected timespan
          if (timespan != null) return@flatMapSingle transactionRepository.getTransactionsBetween(trip.uid!!, timespan.startDate, timespan.endDate).firstOrError().map { Pair(trip, it) }

          return@flatMapSingle transactionRepository.getTransactions(trip.uid!!).firstOrError().map { Pair(trip, it) }

        }
        .subscribe(
            { p ->
              val trip = p.first
              val transactions = p.second

              val homeCurrency = trip.homeCurrency
              view.setTransactions(homeCurrency, transactions, trip)
              val anchor = calculateScrollAnchor(transactions)
              view.setScrollPositionAnchor(anchor.first, anchor.second)
              // Jumps without animation to the start after new data arrives.
              view.resetScrollPosition(false)

              // The listener only recomputes the anchor. It is moved to each new result set the
              // subscription delivers.
              observedTransactions?.removeChangeListener(transactionsChangeListener)
              observedTransactions = transactions
              transactions.addChangeListener(transactionsChangeListener)

              view.updateEmptyState()
              view.refreshListHeaders()
            }
        )

  }

  /**
   * The screen-side contract the presenter drives; the presenter reaches the UI only through these
   * calls.
   */
  interface View {
    fun showConnectGoogleCard()

    fun hideConnectGoogleCard()

    fun showShareTripCard()

    fun hideGetStartedCard()

    fun showGetStartedCard()

    fun showRateTheAppDialog()

    fun startConnectAccountActivity()

    fun startTransactionDetailsActivity(uid: String)

    fun startTransferActivity(uid: String)

    fun setTransactions(homeCurrency: Currency, transactions: RealmResults<Transaction>, trip: Trip)

    fun updateEmptyState()

    fun startAddTravelerActivity()

    fun startNewTripActivity()

    fun setHeaders(dailySpendings: Map<Long, DailyTotals>)

    fun showUnknownError()

    fun refreshListHeaders()

    fun showPurchaseMigrationInfoCard()

    fun hidePurchaseMigrationInfoCard()

    fun showLoadingDialog()

    fun hideLoadingDialog()

    fun setScrollPositionAnchor(position: Int, isToday: Boolean)

    fun resetScrollPosition(smoothScroll : Boolean)

    /**
     * The callback receives the chosen timespan, and the presenter passes it straight to
     * setTimespan.
     */
    fun setAvailableGroupingTimespans(timespans: List<Timespan>, selected: Timespan? = null, onTimespanSelected: (timespan: Timespan) -> Unit)

    fun resetFilterByMonth()

    fun showFilterByMonthFilter()

    fun hideFilterByMonthFilter()
  }

}
