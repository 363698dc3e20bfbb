/*
 * Shows a card listing each traveler's balance, computed as total spend minus total consumed, with
 * wording and color chosen by the sign of that balance. Construction inflates the card layout and,
 * outside the layout editor, fills the injected analytics, formatter and presenter through a
 * Dagger view component. Attaching to the window binds the presenter to this view and detaching
 * unbinds it; in between, the presenter-facing methods rebuild the rows and toggle the
 * settle-debts and premium buttons. Each row comes from inflateTravelerBalanceView, and tapping a
 * row or the settle button opens another screen.
 */
package tech.drarivo.travelbudget.stats.user_balances

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources

import com.amulyakhare.textdrawable.TextDrawable

import javax.inject.Inject

import kotlinx.android.synthetic.main.list_item_traveler_balance.view.*
import kotlinx.android.synthetic.main.user_balances_card.view.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule
import tech.drarivo.travelbudget.common.utils.pickColor
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.repositories.model.UserSpending
import tech.drarivo.travelbudget.traveler_balance.TravelerBalanceActivity
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity
import tech.drarivo.travelbudget.util.MoneyFormatter

class TravelerBalancesCardView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), TravelerBalancesCardPresenter.View {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    @Inject
    lateinit var analytics: Analytics
    @Inject
    lateinit var moneyFormatter: MoneyFormatter
    @Inject
    lateinit var presenter: TravelerBalancesCardPresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.user_balances_card, this, true)

        // Skipped in the layout editor, so the @Inject fields are only set when the view runs in
        // the app.
        if (!isInEditMode) {
            DaggerViewComponent.builder()
                .applicationComponent(TravelBudgetApp.get(context).component)
                .viewModule(ViewModule(context))
                .build()
                .inject(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Presenter binding follows window attachment: bound here, unbound in onDetachedFromWindow
        // before the superclass call.
        presenter.bindView(this)

        settle_debts_button.setOnClickListener { TravelerTransferActivity.start(context) }
    }

    override fun onDetachedFromWindow() {
        presenter.unbindView()
        super.onDetachedFromWindow()
    }

    override fun setUserSpendings(userSpendings: List<UserSpending>, blurAmounts: Boolean) {
        // Rows are rebuilt from scratch on each call, so a new list replaces the old rows rather
        // than adding to them.
        user_balances.removeAllViews()
        userSpendings.forEach { spending ->
            val balance = spending.totalSpend - spending.totalConsumed
            val amount = CurrencyAmount(balance, spending.currency.currencyCode)

            val text = when {
                balance < 0 -> context.getString(R.string.user_balances_owes)
                balance > 0 -> context.getString(R.string.user_balances_is_owed)
                else -> context.getString(R.string.user_balances_is_settled_up)
            }

            val color = when {
                balance < 0 -> context.getCompatColor(R.color.colorPrimaryLight)
                balance > 0 -> context.getCompatColor(R.color.colorIncomeGreen)
                else -> context.getCompatColor(R.color.textColorSecondaryInverse)
            }

            val balanceView = inflateTravelerBalanceView(
                getUserNameOrEmail(spending.traveler), text, amount, color, blurAmounts
            )
            // The click tracks the analytics event before opening the detail screen for this
            // traveler's uid.
            balanceView.setOnClickListener {
                analytics.trackClickedBalanceDetail()
                TravelerBalanceActivity.start(context, spending.traveler.uid!!)
            }
            user_balances.addView(balanceView)
        }
    }

    override fun hideSettleDebtsButton() {
        settle_debts_button.visibility = View.GONE
    }

    override fun showPremiumButton() {
        premium_button.visibility = View.VISIBLE
    }

    private fun inflateTravelerBalanceView(
        name: String,
        ownesOrIsOwed: String,
        amount: CurrencyAmount,
        textColor: Int,
        blurAmount: Boolean
    ): View {
        // The first character of the name is the avatar letter, while pickColor receives the whole
        // name, so the avatar color is derived from the full name.
        val symbol = name.substring(0, 1)
        val drawable = TextDrawable.builder()
            .beginConfig()
            .bold()
            .fontSize(context.resources.getDimensionPixelSize(R.dimen.user_symbol_font_size))
            .endConfig()
            .buildRound(symbol, pickColor(name, context))
        val view =
            LayoutInflater.from(context).inflate(R.layout.list_item_traveler_balance, this, false)
        view.setSelectableBackground()
        view.icon.setImageDrawable(drawable)
        view.name.text = name
        // A zero amount hides the amount view and raises the status text to 14sp so it fills the
        // row; a non-zero amount is shown beside 12sp status text.
        if (amount.isZero()) {
            view.amount_view.visibility = View.GONE
            view.owes_or_is_owed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            view.amount_view.visibility = View.VISIBLE
            view.amount_view.currencyAmount = amount
            view.owes_or_is_owed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        // Blur and amount-based coloring are set whether or not the amount is shown.
        view.amount_view.isBlurred = blurAmount
        view.amount_view.useColorBasedOnAmount = true
        view.owes_or_is_owed.text = ownesOrIsOwed
        view.owes_or_is_owed.setTextColor(textColor)
        return view
    }

    // Foreground drawables on plain views are only supported from API 23 on.
    private fun View.setSelectableBackground() {
        // Resolving with resolveRefs true puts the theme's selectable-item drawable id in
        // resourceId; from M on it becomes the foreground, leaving any existing background in
        // place.
        val outValue = TypedValue()
        context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            background = AppCompatResources.getDrawable(context, outValue.resourceId)
        } else {
            foreground = AppCompatResources.getDrawable(context, outValue.resourceId)
        }
    }
}
