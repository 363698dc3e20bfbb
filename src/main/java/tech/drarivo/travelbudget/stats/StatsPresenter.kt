/*
 * Presenter for the statistics screen of the user's active trip. bindView stores the View and, for
 * a logged-in user, subscribes to trip, transaction, premium-access and country streams, turning
 * each emission into show/hide calls on the View. The chart data comes from one grouped-spending
 * subscription, which each setSpendingGroupedBy… method swaps out. groupBy, filterByCountry and
 * filterByIncome keep the current choice so filter changes can re-run the same grouping. bindView
 * must run before any other public method, because they all use the lateinit view; unbindView
 * releases every subscription.
 */
package tech.drarivo.travelbudget.stats

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Locale
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.extension.getCountryName
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.TripWithTransactions
import tech.drarivo.travelbudget.premium.CategoriesAccess
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.TripRepository.Maybe
import tech.drarivo.travelbudget.repositories.model.SpendingGroup
import tech.drarivo.travelbudget.repositories.model.UserSpending
import tech.drarivo.travelbudget.util.LetterDrawableProvider
import timber.log.Timber

/**
 * Repositories, billing helper and schedulers are injected; the IO scheduler runs premium checks
 * and the UI scheduler delivers results to the View.
 */
class StatsPresenter @Inject constructor(
  val userSession: UserSession,
  val categoryRepository: CategoryRepository,
  val tripRepository: TripRepository,
  private val purchasesHelper: PurchasesHelper,
  private val letterDrawableProvider: LetterDrawableProvider,
  private val paymentMethodRepository: PaymentMethodRepository,
  private val analytics: Analytics,
  private val preferences: Preferences,
  @param:IoScheduler private val ioScheduler: Scheduler,
  @param:UiScheduler private val uiScheduler: Scheduler
) {

  private lateinit var view: View
  /**
   * Holds the long-lived bindView streams and the one-shot premium checks made from groupBy and
   * the overflow menu.
   */
  private val subscriptions = CompositeDisposable()

  /**
   * Kept apart from the composite so one stream can be replaced alone; disposed in unbindView.
   */
  private var meansOfPaymentSubscription: Disposable? = null
  private var paidBySubscription: Disposable? = null
  /**
   * At most one chart stream is live: each grouping method disposes the old one before assigning a
   * new one.
   */
  private var groupedSpendingSubscription: Disposable? = null

  /**
   * Last grouping and filters chosen; filterByCountry and filterByExpenseOrIncome re-run groupBy
   * with them.
   */
  private var groupBy: GroupBy = GroupBy.CATEGORY
  private var filterByCountry: String? = null
  private var filterByIncome: Boolean = false

  /**
   * The view is stored before the login check, so later calls on a logged-out screen still reach a
   * View but find no streams bound.
   */
  fun bindView(view: View) {
    this.view = view

    if (!userSession.isLoggedIn) {
      return
    }

    val userId = userSession.currentUserId

    // Pairs each active-trip emission with a fresh premium check; switchMapSingle drops a pending
    // check when the trip changes again.
    subscriptions.add(tripRepository.getActiveTrip(userId)
      .switchMapSingle { maybe: Maybe<Trip?> ->
        purchasesHelper.hasPremiumAccess(ioScheduler).map { premium ->
          Pair(maybe, premium)
        }
      }
      .observeOn(uiScheduler)
      .subscribe { (trip: Maybe<Trip?>, premium: Boolean) ->

        if (!trip.isSet) {
          view.showNoExpensesYet()
          return@subscribe
        }

        // A trip counts as shared when it has more than one traveler; both !! throw if the trip or
        // its traveler list is null.
        val isMultiUserTrip: Boolean = trip.value!!.travelers!!.size > 1
        view.setGroupBySpinner(isMultiUserTrip)

        if (isMultiUserTrip) {
          view.showTravelerBalancesView()
          view.hideShareTripView()
        } else {

          // The dismissal is stored per trip uid, so dismissing the card hides it only for that
          // trip (see onDismissedShareTripView).
          if (!preferences.getHasDismissedShareTripCard(trip.value!!.uid!!)) {
            view.hideTravelerBalancesView()
            // Non-premium users see the share card with its "free" label.
            view.showShareTripView(showItsFreeLabel = !premium)
          } else {
            view.hideTravelerBalancesView()
            view.hideShareTripView()
          }
        }
      })

    subscriptions.add(tripRepository.getActiveTripWithTransactionsCopied(userId)
      .observeOn(uiScheduler)
      .subscribe { trip: TripWithTransactions ->

        if (trip.transactions.isEmpty()) {
          view.showNoExpensesYet()
        } else {
          view.hideNoExpensesYet()
        }

        // A trip with a budget offers adjusting it; otherwise it offers adding one.
        if (trip.hasBudget) {
          view.showAdjustBudgetButton()
        } else {
          view.showAddBudgetButton()
        }
      })

    // Premium access unlocks the income filter; a billing error is only logged and leaves the
    // filter as it was.
    subscriptions.add(purchasesHelper.hasPremiumAccess(ioScheduler)
      .subscribeOn(ioScheduler)
      .observeOn(uiScheduler)
      .subscribe(
        { hasPremiumAccess: Boolean ->
          if (hasPremiumAccess) {
            view.showIncomeFilter()
          } else {
            view.hideIncomeFilter()
          }
        },
        { Timber.e(it) }
      ))

    subscriptions.add(tripRepository.getActiveTrip(userId)
      .observeOn(uiScheduler)
      .subscribe { trip: Maybe<Trip?> ->
        if (trip.isSet) {
          view.showDailyAverageInsights()
        } else {
          view.hideDailyAverageInsights()
        }
      })

    // distinctUntilChanged rebuilds the dropdown only when the country list differs from the last
    // one; each code is shown as its country name in the default locale.
    subscriptions.add(tripRepository.getCountriesInCurrentTrip(userId)
      .distinctUntilChanged()
      .observeOn(uiScheduler)
      .subscribe(
        { countries: List<String> ->

          val elements = countries.map { countryCode ->
            DropDownElement(
              countryCode,
              Locale.getDefault().getCountryName(countryCode)
            )
          }

          view.setFilterCountries(elements.toTypedArray())
        },
        { Timber.e(it) }
      ))

    // The first chart always starts grouped by category with no income or country filter, whatever
    // the stored groupBy and filter fields hold.
    setSpendingGroupedByCategory()
  }

  fun unbindView() {
    // clear() disposes the members but, unlike dispose(), leaves the composite usable for the next
    // bindView.
    try {
      Timber.e("No. of subscriptions: ${subscriptions.size()}")
      subscriptions.clear()
    } catch (e: IllegalStateException) {
      Timber.e(e)
    }
    meansOfPaymentSubscription?.dispose()
    paidBySubscription?.dispose()
    groupedSpendingSubscription?.dispose()
  }

  /**
   * Here observeOn comes before map, so dropping zero-total groups runs on the UI scheduler; the
   * other groupings filter before switching threads.
   */
  private fun setSpendingGroupedByCategory(
    onlyIncome: Boolean = false,
    countryCode: String? = null
  ) {
    groupedSpendingSubscription?.dispose()

    groupedSpendingSubscription = categoryRepository
      .getSpendingByCategoriesForActiveTrip(userSession.currentUserId, onlyIncome, countryCode)
      .observeOn(uiScheduler)
      .map { spendingGroups ->
        spendingGroups.filter { group -> group.totalSpend > 0 }
      }
      .subscribe({ setGroupedSpendings(it, true) }, { Timber.e(it) })
  }

  /**
   * Country grouping takes no country filter, so filterByCountry has no effect while it is
   * selected.
   */
  private fun setSpendingGroupedByCountry(onlyIncome: Boolean) {
    groupedSpendingSubscription?.dispose()

    groupedSpendingSubscription = categoryRepository.getSpendingByCountryForActiveTrip(
      userSession.currentUserId,
      onlyIncome
    )
      .map { spendingGroups ->
        spendingGroups.filter { group -> group.totalSpend > 0 }
      }
      .observeOn(uiScheduler)
      .subscribe({ setGroupedSpendings(it, true) }, { Timber.e(it) })
  }

  private fun setSpendingGroupedByPaymentMethod(
    onlyIncome: Boolean = false,
    countryCode: String? = null
  ) {
    groupedSpendingSubscription?.dispose()

    groupedSpendingSubscription = paymentMethodRepository
      .getSpendingByPaymentMethodForActiveTrip(
        userSession.currentUserId,
        onlyIncome,
        countryCode
      )
      .map { spendingGroups ->
        spendingGroups.filter { group -> group.totalSpend > 0 }
      }
      .observeOn(uiScheduler)
      .subscribe({ setGroupedSpendings(it, false) }, { Timber.e(it) })
  }

  private fun setSpendingGroupedByMonth(
    onlyIncome: Boolean = false,
    countryCode: String? = null
  ) {
    groupedSpendingSubscription?.dispose()

    groupedSpendingSubscription =
      categoryRepository
        .getSpendingByMonthForActiveTrip(userSession.currentUserId, onlyIncome, countryCode)
        .map { spendingGroups ->
          spendingGroups.filter { group -> group.totalSpend > 0 }
        }
        .observeOn(uiScheduler)
        .subscribe({ setGroupedSpendings(it, false) }, { Timber.e(it) })
  }

  /**
   * Per-traveler totals are fetched only while the active trip has more than one traveler;
   * otherwise an empty list is emitted. switchMap abandons the previous inner stream whenever the
   * trip emits again.
   */
  private fun setSpendingGroupedByUser(onlyIncome: Boolean, countryCode: String? = null) {
    groupedSpendingSubscription?.dispose()

    groupedSpendingSubscription =
      tripRepository.getActiveTrip(userSession.currentUserId).toObservable()
        .switchMap { maybeTrip ->

          if (maybeTrip.isSet && maybeTrip.value!!.travelers!!.size > 1) {
            tripRepository.getActiveTrip(userSession.currentUserId).toObservable()
              .switchMap {

                categoryRepository.getSpendingByUserForActiveTrip(
                  userSession.currentUserId,
                  onlyIncome,
                  countryCode,
                  false
                )
              }
          } else {
            tripRepository.getActiveTrip(userSession.currentUserId).toObservable()
              .switchMap {
                Observable.just(
                  emptyList<UserSpending>()
                )
              }
          }
        }
        .map { userSpendings ->
          userSpendings.map { userSpending ->
            userSpending.toSpendingGroup(letterDrawableProvider)
          }
        }
        .observeOn(uiScheduler)
        .subscribe({ setGroupedSpendings(it, false) }, { Timber.e(it) })
  }

  /**
   * Groups with at least 5% of the total are majors. Example: totals 100, 50, 3 and 2 give spent
   * 155; 3/155≈0.019 and 2/155≈0.013 become minors, so with subGroupForMinors both go in the
   * separate minor list.
   */
  private fun setGroupedSpendings(
    spendingList: List<SpendingGroup>,
    subGroupForMinors: Boolean
  ) {
    val spent = spendingList.map { it.totalSpend }.sum()
    val majors = ArrayList<SpendingGroup>()
    val minors = ArrayList<SpendingGroup>()

    spendingList.map { spendingGroup ->

      val relative = spendingGroup.totalSpend.toFloat() / spent

      if (relative >= 0.05f) {
        majors.add(spendingGroup)
      } else {
        minors.add(spendingGroup)
      }
    }

    if (majors.isEmpty()) {
      view.showEmptyChart()
    } else {
      view.hideEmptyChart()
    }

    when {
      // A single minor group is not worth sub-grouping and stays in the main list; only category
      // and country pass true.
      minors.size > 1 && subGroupForMinors -> view.setGroupedSpendings(majors, minors)
      else -> view.setGroupedSpendings(majors + minors)
    }
  }

  /**
   * The selection is stored before the premium check, so a later filter change repeats the check
   * and may show the upgrade prompt again.
   */
  fun groupBy(selected: GroupBy) {
    view.hideUpgradeToGroupBy()
    groupBy = selected

    when (selected) {
      GroupBy.CATEGORY -> setSpendingGroupedByCategory(
        onlyIncome = filterByIncome,
        countryCode = filterByCountry
      )
      GroupBy.COUNTRY -> setSpendingGroupedByCountry(onlyIncome = filterByIncome)
      GroupBy.TRAVELER -> {
        // Without premium the previous chart stream is left running and only the upgrade prompt
        // appears.
        subscriptions.add(purchasesHelper.hasPremiumAccess(ioScheduler)
          .subscribeOn(ioScheduler)
          .observeOn(uiScheduler)
          .subscribe(({ hasPremiumAccess: Boolean ->
            if (hasPremiumAccess) {
              setSpendingGroupedByUser(onlyIncome = filterByIncome, countryCode = filterByCountry)
            } else {
              view.showUpgradeToGroupByPerson()
            }
          }), { Timber.e(it) }))
      }
      GroupBy.PAYMENT_METHOD -> subscriptions.add(purchasesHelper.hasPremiumAccess(ioScheduler)
        .subscribeOn(ioScheduler)
        .observeOn(uiScheduler)
        .subscribe(({ hasPremiumAccess: Boolean ->

          if (hasPremiumAccess) {

            setSpendingGroupedByPaymentMethod(
              onlyIncome = filterByIncome,
              countryCode = filterByCountry
            )
          } else {

            view.showUpgradeToGroupByPaymentMethod()
          }
        }), { Timber.e(it) }))
      GroupBy.MONTH -> {
        setSpendingGroupedByMonth(onlyIncome = filterByIncome, countryCode = filterByCountry)
      }
    }
  }

  /**
   * Null clears the country filter; the current grouping is rebuilt with it.
   */
  fun filterByCountry(countryCode: String?) {
    filterByCountry = countryCode
    groupBy(groupBy)
  }

  fun filterByExpenseOrIncome(expenseOrIncome: ExpenseOrIncome) {
    // Any value other than INCOME means expenses only.
    filterByIncome = expenseOrIncome == ExpenseOrIncome.INCOME
    groupBy(groupBy)
  }

  fun onOverflowMenuItemClicked(item: OverflowMenuItem) {
    when (item) {
      // Only CategoriesAccess.NONE leads to the upsell; every other access level opens the
      // category editor.
      OverflowMenuItem.CATEGORIES -> subscriptions.add(purchasesHelper.hasCategoriesAccess(ioScheduler)
        .observeOn(uiScheduler)
        .subscribe(
          { categoriesAccess ->
            when (categoriesAccess) {
              CategoriesAccess.NONE -> view.startFeatureUpsellActivity()
              else -> view.startEditCategoriesActivity()
            }
          },
          { Timber.e(it, "Error while talking to billing api") }
        ))
      OverflowMenuItem.PAYMENT_METHODS -> view.startPaymentMethodListActivity()
      OverflowMenuItem.TRAVELERS -> view.startAddTravelerActivity()
    }
  }

  fun onGroupBySelected(by: GroupBy) {
    groupBy(by)
    // Tracked after the regrouping has been started, including selections that end at an upgrade
    // prompt.
    analytics.trackSelectedPieChartGrouping(by)
  }

  fun onDismissedShareTripView() {
    view.hideShareTripView()
    val userId = userSession.currentUserId
    // Synchronous lookup of the active trip; the !! throw if there is none or it has no uid.
    preferences.setHasDismissedShareTripCard(tripRepository.getActiveTripSync(userId)!!.uid!!)
  }

  fun onAddBudgetClicked() {
    // Same precondition: an active trip with a uid must exist.
    view.startNewTripActivity(tripRepository.getActiveTripSync(userSession.currentUserId)!!.uid!!)
  }

  /**
   * Screen callbacks; the presenter calls them only from the UI scheduler or from its own public
   * methods.
   */
  interface View {

    fun showEmptyChart()
    fun hideEmptyChart()

    fun showNoExpensesYet()
    fun hideNoExpensesYet()

    fun showAddBudgetButton()
    fun showAdjustBudgetButton()

    /**
     * When minorSpendingGroups is empty, every group is drawn in the main chart.
     */
    fun setGroupedSpendings(
      spendingGroups: List<SpendingGroup>,
      minorSpendingGroups: List<SpendingGroup> = emptyList()
    )

    fun startPaymentMethodListActivity()

    fun startFeatureUpsellActivity()

    fun startEditCategoriesActivity()

    fun startAddTravelerActivity()

    fun hideIncomeFilter()

    /**
     * True when the trip has more than one traveler, allowing the per-traveler grouping.
     */
    fun setGroupBySpinner(showGroupByTravelerOption: Boolean)

    fun showUpgradeToGroupByPaymentMethod()

    fun showUpgradeToGroupByPerson()

    fun hideUpgradeToGroupBy()

    fun setFilterCountries(elements: Array<DropDownElement>)

    fun showTravelerBalancesView()

    fun hideTravelerBalancesView()

    fun showDailyAverageInsights()

    fun hideDailyAverageInsights()

    fun showShareTripView(showItsFreeLabel: Boolean)

    fun hideShareTripView()

    fun showIncomeFilter()

    /**
     * Receives the active trip's uid so the budget can be added to that trip.
     */
    fun startNewTripActivity(tripId: String)
  }
}
