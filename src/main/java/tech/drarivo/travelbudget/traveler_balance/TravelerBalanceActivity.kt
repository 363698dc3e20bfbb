/*
 * Shows one traveler's balance. onCreate injects the presenter, wires the two buttons and binds
 * the presenter with the traveler ID taken from the launch intent. The presenter then pushes the
 * name, amounts and visibility changes back through the View callbacks. onDestroy unbinds it so
 * the presenter stops calling into a destroyed screen, and start launches the screen with the
 * required extra.
 */
package tech.drarivo.travelbudget.traveler_balance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.amulyakhare.textdrawable.TextDrawable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_traveler_balance.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.extension.dp
import tech.drarivo.travelbudget.common.utils.pickColor
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.search.SearchActivity
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity

class TravelerBalanceActivity : BaseActivity(), TravelerBalancePresenter.View {

    @Inject lateinit var presenter: TravelerBalancePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traveler_balance)
        // This must run before the listeners or bindView use the lateinit presenter, since reading
        // it before injection throws.
        component.inject(this)

        // Set up the toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Call presenter methods
        val travelerId = intent.getStringExtra(EXTRA_TRAVELER_ID)!!
        settle_debts_button.setOnClickListener { presenter.onSettleDebtsClicked() }
        show_expenses_button.setOnClickListener { presenter.onSeeExpensesClicked() }
        // Binding comes last so that any callbacks the presenter makes right away find a fully
        // set-up screen.
        presenter.bindView(this, travelerId)
    }

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun setTravelerName(name: String) {
        // Set the traveler image
        val drawable = TextDrawable.builder().beginConfig()
                .bold()
                .fontSize(32.dp)
                .endConfig()
                .buildRound(
                        name.substring(0, 1),
                        pickColor(name, this))
        image_letter.setImageDrawable(drawable)

        // Set the copies that depend on the traveler's name
        label_total_paid_by.text = getString(R.string.user_balance_paid_by, name)
        label_total_paid_for.text = getString(R.string.user_balance_paid_for, name)
    }

    override fun setPaidByAmount(amount: CurrencyAmount) {
        amount_total_paid_by.currencyAmount = amount
        // A non-negative total hides its sign, while a negative one leaves showSign as it was.
        if (!amount.isLessThanZero()) {
            amount_total_paid_by.showSign = false
        }
    }

    override fun setTransferredByAmount(amount: CurrencyAmount) {
        amount_total_transferred.currencyAmount = amount
    }

    override fun setPaidForAmount(amount: CurrencyAmount) {
        amount_total_paid_for.currencyAmount = amount
    }

    override fun setBalanceAmount(name: String, amount: CurrencyAmount) {
        amount_balance.currencyAmount = amount
        // The amount view colors itself by sign, matching the label chosen below.
        amount_balance.useColorBasedOnAmount = true

        // A negative amount means the traveler owes, zero means settled up and a positive amount
        // means they get money back, e.g. -12 selects the "owes" text.
        if (amount.isLessThanZero()) {
            label_balance.text = getString(R.string.user_balance_owes, name)
        } else if (amount.isZero()) {
            label_balance.text = getString(R.string.user_balance_is_settled_up, name)
        } else {
            label_balance.text = getString(R.string.user_balance_gets_back, name)
        }
    }

    override fun startTravelerTransferActivity(travelerId: String) {
        TravelerTransferActivity.start(this, travelerId = travelerId)
        // Closing this screen means going back from the transfer screen skips the balance.
        finish()
    }

    /**
     * All four amount views are blurred together, so no single total stays readable.
     */
    override fun blurAmounts() {
        amount_total_paid_by.isBlurred = true
        amount_total_paid_for.isBlurred = true
        amount_total_transferred.isBlurred = true
        amount_balance.isBlurred = true
    }

    override fun showPremiumButton() {
        premium_button.visibility = View.VISIBLE
    }

    override fun hideSettleDebtsButton() {
        // Both action buttons are hidden, not only the settle button.
        settle_debts_button.visibility = View.GONE
        show_expenses_button.visibility = View.GONE
    }

    override fun startSearchActivity(travelerId: String) {
        SearchActivity.startForUser(this, travelerId)
    }

    companion object {
        const val EXTRA_TRAVELER_ID = "EXTRA_TRAVELER_ID"

        /**
         * This is the launch path that guarantees the traveler ID extra onCreate relies on.
         */
        fun start(context: Context, travelerId: String) {
            val intent = Intent(context, TravelerBalanceActivity::class.java)
            intent.putExtra(EXTRA_TRAVELER_ID, travelerId)
            context.startActivity(intent)
        }
    }
}
