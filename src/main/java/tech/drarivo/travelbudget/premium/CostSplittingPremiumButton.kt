/*
 * Provides a button that opens the premium subscription screen. Each time it is attached to a
 * window, it randomly picks one of two texts and background colours. On click, it reports to
 * analytics which text was shown, then starts the subscription activity. Analytics is injected in
 * the constructor, so that injection must finish before the click listener can run.
 */
package tech.drarivo.travelbudget.premium

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import javax.inject.Inject
import kotlin.random.Random
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule

class CostSplittingPremiumButton : MaterialButton {

    @Inject
    lateinit var analytics: Analytics

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout editor preview skips injection, so analytics stays uninitialised there.
        if (!isInEditMode) {
            DaggerViewComponent.builder()
                    .applicationComponent(TravelBudgetApp.get(context).getComponent())
                    .viewModule(ViewModule(context))
                    .build()
                    .inject(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The preview always shows version one, while a running app picks the variant again on
        // each attach.
        val showVersionOne = if (!isInEditMode) Random.nextBoolean() else true

        setText(if (showVersionOne) R.string.user_balances_premium_cta_1 else R.string.user_balances_premium_cta_2)

        setBackgroundColor(context.getCompatColor(if (showVersionOne) R.color.colorPrimary else R.color.backgroundDarkBlue))

        setOnClickListener {
            analytics.trackClickedBalanceUpsellButton(
                    findViewById<CostSplittingPremiumButton>(R.id.premium_button).analyticsMessage)
            PremiumSubscriptionsActivity.start(context)
        }
    }

    /**
     * The variant is worked out by comparing the current text with the first call-to-action
     * string, so no separate flag is stored.
     */
    private val analyticsMessage: Analytics.BalanceUpsellMessage
        get() = if (text == context.getString(R.string.user_balances_premium_cta_1))
            Analytics.BalanceUpsellMessage.SEE_BALANCE
        else
            Analytics.BalanceUpsellMessage.SETTLE_DEBTS

}
