/*
 * Drives a screen that records or edits a money transfer from one traveler of the user's active
 * trip to another. bindView must run first: it loads the active trip, then either an existing
 * transaction or a default conversion rate, and fills the view. The view's callbacks change shared
 * state (the selected rate, the payer, the recipient and the paid date). onSaveTransferClicked
 * turns that state into a Transaction carrying one Split for the recipient and stores it. The
 * currency picker result arrives through a subscription held in a CompositeDisposable, which
 * unbindView clears.
 */
package tech.drarivo.travelbudget.traveler_transfer

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmList

import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.extension.getFractionDigits
import tech.drarivo.travelbudget.common.extension.toString
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.model.toCurrencyAmount
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.transaction.SelectionResult
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyFormatter

@PerView
class TravelerTransferPresenter @Inject constructor(
        val userSession: UserSession,
        val tripRepository: TripRepository,
        val transactionRepository: TransactionRepository,
        val fxRepository: FxRepository,
        val moneyFormatter: MoneyFormatter,
        val categoriesProvider: DefaultCategoriesProvider,
        val analytics: Analytics
) {

    /**
     * Every handler uses this, so calling one before bindView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    private lateinit var activeTrip: Trip
    private lateinit var paidByTraveler: Traveler
    private lateinit var paidToTraveler: Traveler
    /**
     * Set only by displayConversionRate, which both branches of bindView call, so the !! reads in
     * onSaveTransferClicked hold once the view is bound.
     */
    private var selectedFxRate: ConversionRate? = null
    /**
     * Non-null only when bindView received a transactionId; it decides whether saving reuses an
     * existing uid, and onDeleteClicked needs it non-null.
     */
    private var transaction: Transaction? = null

    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * The created calendar keeps the original creation moment when editing, while the paid
     * calendar is the one the date picker changes and the one saved as a year-month-day string.
     */
    private val calendarTransactionCreated = Calendar.getInstance(TimeZone.getDefault())
    private val calendarTransactionPaid = Calendar.getInstance(TimeZone.getDefault())

    interface View {
        fun startSelectCurrencyActivity(): Observable<SelectionResult<ConversionRate>>
        fun showDatePickerDialog(date: Calendar)
        fun setMaxDecimalPlaces(decimalPlaces: Int)
        fun setCurrency(currency: Currency, fxRate: String, homeUnit: String)
        fun setDate(date: Calendar)
        fun setTravelers(travelers: List<Traveler>)
        fun setPaidByTraveler(name: String)
        fun setPaidToTraveler(name: String)
        fun selectAmountTextField()
        fun unselectAmountTextField()
        fun close()
        var showDeleteButton: Boolean
        var amountSpent: String
    }

    fun bindView(view: View, transactionId: String? = null, travelerId: String? = null) {
        this.view = view

        this.view.selectAmountTextField()

        // Throws if the current user has no active trip.
        activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)!!

        if (transactionId != null) {
            transaction = transactionRepository.getSync(transactionId)

            // Showing the stored rate also makes it selectedFxRate, so saving without picking a
            // currency keeps the transaction's original rate.
            displayConversionRate(transaction!!.conversionRate)

            // if a travelerId is passed in, we always want to use it
            paidByTraveler = travelerId?.let { id -> activeTrip.travelers!!.first { it.uid == id } }
                    ?: transaction!!.traveler!!
            // the name is a little disorienting but the paidToTraveler is the traveler to whom a transfer was paid,
            // not the traveler who paid to a third party. The transaction split is the source of truth here
            paidToTraveler = activeTrip.travelers!!
                    .find { it.uid == transaction!!.splits.first()!!.forTravelerId!! } ?: paidByTraveler

            // The field shows the stored amount without its sign.
            this.view.amountSpent = transaction!!.currencyAmount.absoluteValue.getDecimalString()
            calendarTransactionPaid.time = transaction!!.datePaid
            calendarTransactionCreated.time = transaction!!.dateCreated!!

            this.view.showDeleteButton = true
        } else {
            val tripHomeCurrencyCode = activeTrip.homeCurrencyCode!!
            val homeCurrencyCode = activeTrip.homeCurrency.currencyCode

            // A new transfer starts from the last rate the user chose, or a default, between the
            // trip's homeCurrencyCode and the code of its homeCurrency.
            displayConversionRate(fxRepository.getLastUserOrDefaultRate(tripHomeCurrencyCode, homeCurrencyCode))

            // if a travelerId is passed in, that traveler pays, otherwise the first one; the last traveler receives
            paidByTraveler = travelerId?.let { id -> activeTrip.travelers!!.first { it.uid == id } }
                    ?: activeTrip.travelers!!.first()!!
            // With a single traveler, first and last are the same entry, so payer and recipient
            // coincide until the user picks someone else.
            paidToTraveler = activeTrip.travelers!!.last()!!

            // A new transfer is both created and paid now.
            calendarTransactionPaid.time = Date()
            calendarTransactionCreated.time = Date()
        }

        this.view.setPaidByTraveler(getUserNameOrEmail(paidByTraveler))
        this.view.setPaidToTraveler(getUserNameOrEmail(paidToTraveler))
        this.view.setTravelers(activeTrip.travelers!!)
    }

    /**
     * clear disposes the pending currency subscription but leaves the container usable for a later
     * bindView.
     */
    fun unbindView() {
        subscriptions.clear()
    }

    fun onSaveTransferClicked() {
        val amountText = view.amountSpent
        // The text is parsed in the rate's target currency, which is the currency whose decimal
        // places displayConversionRate allowed in the field.
        val currencyAmount = amountText.toCurrencyAmount(selectedFxRate!!.targetCurrencyCode)
        val homeCurrencyAmount = selectedFxRate!!.invert().convertAmount(currencyAmount).amountInFractionalUnit

        // Reusing the loaded uid makes createOrUpdateTransaction replace the edited record instead
        // of adding a second one.
        val transactionId = transaction?.uid ?: UUID.randomUUID().toString()

        // The flag is true when an existing transfer was edited.
        analytics.trackSavedTransfer(transaction != null)

        transactionRepository.createOrUpdateTransaction(Transaction(
                transactionId,
                currencyAmount.amountInFractionalUnit,
                selectedFxRate!!.targetCurrencyCode,
                homeCurrencyAmount,
                activeTrip.homeCurrency.currencyCode,
                "",
                DateUtils.getDateStringYearMonthDay(calendarTransactionPaid.time),
                calendarTransactionCreated.time,
                categoriesProvider.getTransferCategory(),
                null,
                null,
                activeTrip.uid,
                activeTrip.accessId,
                paidByTraveler,
                false,
                false,
                null,
                null,
                0,
                0L,
                null,
                null,
                selectedFxRate!!.rate.toString(8),
                null,
                null,
                false,
                RealmList(Split(
                        uid = Split.generateSplitId(transactionId, activeTrip.uid!!),
                        tripId = activeTrip.uid!!,
                        forTravelerId = paidToTraveler.uid,
                        share = homeCurrencyAmount,
                        totalAmount = homeCurrencyAmount
                ))
        ))

        // The screen closes right after the store call, with no check of its outcome.
        view.close()
    }

    fun onDateClicked() {
        view.showDatePickerDialog(calendarTransactionPaid)
    }

    fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        // Only the date fields change, so the time of day already in the calendar stays as it was;
        // month follows Calendar's zero-based numbering.
        calendarTransactionPaid.set(year, month, dayOfMonth)

        view.setDate(calendarTransactionPaid)
    }

    fun onCurrencyClicked() {
        // Holding the disposable lets unbindView drop the callback if the screen goes away before
        // a currency is picked.
        subscriptions.add(view.startSelectCurrencyActivity().subscribe { result ->
            if (result.isSuccessful) {
                val fxRate = result.result
                displayConversionRate(fxRate)

                if (view.amountSpent.isBlank()) {
                    view.selectAmountTextField() // for easy entry of amount
                }
            }
        })
    }

    /**
     * Stores the rate as the one saving will use and updates the amount field and currency label.
     * Rate and unit are both scaled by the same power of ten: with a display scale of 2, a decimal
     * rate of 0.0123 becomes 1.23 and the unit becomes 100, so the view receives 1.23 in the
     * target currency and 100 in the source currency.
     */
    private fun displayConversionRate(fxRate: ConversionRate) {
        selectedFxRate = fxRate

        // Limits typed decimals to the target currency's fraction digits, matching how the amount
        // is parsed on save.
        view.setMaxDecimalPlaces(fxRate.targetCurrency.getFractionDigits())

        val targetScale = fxRate.getDisplayScale()
        val targetUnit = fxRate.decimal.scaleByPowerOfTen(targetScale)
                .let { moneyFormatter.format(it, fxRate.targetCurrency) }
        val sourceUnit = BigDecimal.ONE.scaleByPowerOfTen(targetScale)
                .let { moneyFormatter.getIntegerPartWithSign(it, fxRate.sourceCurrency) }

        view.setCurrency(fxRate.targetCurrency, targetUnit, sourceUnit)
    }

    /**
     * Only state changes here; the view is not told, and the value is read when saving.
     */
    fun onPaidBySelected(traveler: Traveler) {
        paidByTraveler = traveler
    }

    /**
     * Changes the recipient written into the saved Split.
     */
    fun onPaidToSelected(traveler: Traveler) {
        paidToTraveler = traveler
    }

    fun onDeleteClicked() {
        // Deletes by the uid of the transaction loaded in bindView, then closes.
        transactionRepository.delete(transaction!!.uid!!)
        view.close()
    }

}
