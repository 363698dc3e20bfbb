/*
 * Drives a screen that creates or edits a payment method. bindView loads the method from the
 * repository when the view carries an id; otherwise it starts with the GLOBAL icon and hides the
 * delete button. Saving checks the name, creates or updates through the repository, reports to
 * analytics and closes the view. Deleting is refused when transactions still use the method or its
 * id is a default one; otherwise it deletes and closes. bindView must run before any click
 * handler, since each handler reads the lateinit view.
 */
package tech.drarivo.travelbudget.payment_method

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository
import tech.drarivo.travelbudget.repositories.TransactionRepository

@PerView
class EditPaymentMethodPresenter @Inject constructor(
    private val transactionRepository: TransactionRepository,
    private val paymentMethodRepository: PaymentMethodRepository,
    private val paymentMethodNameProvider: PaymentMethodNameProvider,
    private val analytics: Analytics

) {

    private lateinit var view: View
    private val subscriptions = CompositeDisposable()
    /**
     * Filled only when bindView sees an id. The save and delete handlers read the id, name and
     * icon from the view, not from this field.
     */
    private var paymentMethod: PaymentMethod? = null

    fun bindView(view: View) {
        this.view = view

        if (view.paymentMethodId == null) {
            view.paymentMethodIcon = PaymentMethodIcon.GLOBAL
            view.hideDeleteButton()
        } else {
            paymentMethod = paymentMethodRepository.getPaymentMethod(view.paymentMethodId!!)
            view.paymentMethodIcon = paymentMethod!!.paymentMethodIcon
            view.paymentMethodName = paymentMethodNameProvider.getName(paymentMethod!!)
            view.showDeleteButton()
        }
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onIconClicked() {
        // The callback only changes the icon shown on the view. Nothing is stored until
        // onSaveClicked reads the icon back.
        view.showIconSelectionDialog { view.paymentMethodIcon = it }
    }

    fun onSaveClicked() {
        // A name of only spaces, such as "  ", counts as empty. The view stays open and nothing is
        // written or tracked.
        if (view.paymentMethodName.isBlank()) {
            view.showErrorEmptyName()
            return
        }

        // Copying to a local lets Kotlin smart-cast it to non-null in the else branch, since the
        // view's property could return a different value on each read.
        val id = view.paymentMethodId
        if (id == null) {
            paymentMethodRepository.createPaymentMethod(view.paymentMethodName, view.paymentMethodIcon)
            analytics.trackAddedPaymentMethod(view.paymentMethodName)
        } else {
            paymentMethodRepository.updatePaymentMethod(id, view.paymentMethodName, view.paymentMethodIcon)
            analytics.trackUpdatedPaymentMethod(id, view.paymentMethodName)
        }

        view.closeView()
    }

    fun onDeleteClicked() {
        // This assumes the view has an id. bindView shows the delete button only in that case.
        val id = view.paymentMethodId!!
        // The usage check comes first, so a default method that is still in use reports "in_use"
        // rather than "default".
        if (transactionRepository.getTransactionCountForPaymentMethod(id) != 0L) {
            view.showErrorCantDelete()
            analytics.trackTriedToDeletePaymentMethod("in_use")
        } else if (PaymentMethod.isDefaultId(id)) {
            view.showErrorCantDeleteDefault()
            analytics.trackTriedToDeletePaymentMethod("default")
        } else {
            paymentMethodRepository.deletePaymentMethod(id)

            analytics.trackDeletedPaymentMethod()
            view.closeView()
        }
    }

    interface View {

        val paymentMethodId: String?

        var paymentMethodIcon: PaymentMethodIcon

        var paymentMethodName: String

        fun showIconSelectionDialog(onIconSelected: (PaymentMethodIcon) -> Unit)

        fun showErrorEmptyName()

        fun showErrorCantDelete()

        fun showErrorCantDeleteDefault()

        fun closeView()

        fun showDeleteButton()

        fun hideDeleteButton()

    }

}
