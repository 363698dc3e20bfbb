/*
 * Chooses which payment methods the list shows and forwards clicks as navigation requests to the
 * bound view. bindView picks one source and keeps its subscription in a shared composite until
 * unbindView clears it.
 */
package tech.drarivo.travelbudget.payment_method

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository

@PerView
class PaymentMethodListPresenter @Inject constructor(
        private val paymentMethodRepository: PaymentMethodRepository,
        private val tripRepository: TripRepository,
        private val userSession: UserSession,
        private val userRepository: UserRepository
) {
    interface View {
        fun setPaymentMethods(paymentMethods: List<PaymentMethod>)
        fun startPaymentMethodActivity(uid: String? = null)
    }

    /**
     * Set by bindView; the click handlers below throw if they are called before it.
     */
    private lateinit var view: View
    private val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view
        // The current user must have an active trip, otherwise the assertion throws. A trip shared
        // with external users lists every method from the payment method repository; otherwise the
        // user's own methods are shown, with null treated as an empty list.
        if (tripRepository.getActiveTripSync(userSession.currentUserId)!!.isSharedWithExternalUsers()) {
            subscriptions.add(paymentMethodRepository
                    .getAll()
                    .subscribe { view.setPaymentMethods(it) }
            )
        } else {
            subscriptions.add(userRepository
                    .getUser(userSession.currentUserId)
                    .subscribe { view.setPaymentMethods(it.paymentMethods.orEmpty()) }
            )
        }
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onAddPaymentMethodClicked() {
        view.startPaymentMethodActivity()
    }

    fun onPaymentMethodClicked(uid: String) {
        view.startPaymentMethodActivity(uid)
    }
}
