/*
 * Shows a RecyclerView list of currencies in up to three stacked sections: an optional explanation
 * card, the user's custom rates, then mid-market rates. A position maps onto these lists in that
 * order. getItemViewType picks the section, and onBindViewHolder subtracts the sizes of earlier
 * sections to index into the right list. The setters replace a list's contents and trigger a full
 * refresh. Clicks on rate rows are pushed into a subject that clicks() exposes, while a custom
 * row's delete button passes that rate's uid to onDeleteFxRateListener. Header ids equal view-type
 * ordinals, so each section gets one header with a title, and the market section also shows a
 * last-updated time.
 */
package tech.drarivo.travelbudget.select_currency

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.jakewharton.rxbinding.view.RxView

import java.math.BigDecimal

import rx.Observable
import rx.subjects.PublishSubject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.adapters.HeaderAdapter
import tech.drarivo.travelbudget.common.utils.pickColor
import tech.drarivo.travelbudget.feed.model.Card
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.util.MoneyFormatter

class CurrencyAdapter(
        private val context: Context,
        private val moneyFormatter: MoneyFormatter,
        private val preferences: Preferences,
        private val showFxRates: Boolean,
        private val showHeaders: Boolean,
        private val onDeleteFxRateListener: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Ordinals serve as the view-type ints and header ids and are looked up again through
     * values(), so the declared order has to match the display order of the sections.
     */
    enum class ViewType {
        CARD,
        CUSTOM_RATE,
        MARKET_RATE
    }

    /**
     * first is the uid handed to onDeleteFxRateListener, and second is the rate shown in the row.
     */
    private val userRates = ArrayList<Pair<String, ConversionRate>>()
    private val midMarketRates = ArrayList<ConversionRate>()
    private val cards = ArrayList<Card>()
    /**
     * A PublishSubject emits only to subscribers that are present when a click happens, so earlier
     * clicks are not replayed.
     */
    private val itemClickSubject = PublishSubject.create<ConversionRate>()

    /**
     * Replaces the whole list rather than merging, and notifyDataSetChanged redraws every row,
     * including the card and headers.
     */
    fun setUserFxRates(userRates: List<Pair<String, ConversionRate>>) {
        this.userRates.clear()
        this.userRates.addAll(userRates)
        notifyDataSetChanged()
    }

    fun setMidMarketFxRates(midMarketRates: List<ConversionRate>) {
        this.midMarketRates.clear()
        this.midMarketRates.addAll(midMarketRates)
        notifyDataSetChanged()
    }

    /**
     * The isEmpty guard means repeated calls add at most one card, which then always sits at
     * position 0.
     */
    fun showExplanationCard(onDismissed: () -> Unit, onAddRateClicked: () -> Unit) {
        if (cards.isEmpty()) {
            cards.add(Card(
                    title = context.getString(R.string.currencies_explanation_custom_rates_title),
                    type = Card.Type.SMALL_IMAGE,
                    description = context.getString(R.string.currencies_explanation_custom_rates_description),
                    firstButtonCaption = context.getString(R.string.currencies_explanation_custom_rates_add_rate),
                    firstButtonColor = ContextCompat.getColor(context, R.color.colorPrimary),
                    firstButtonClickListener = object : Card.ButtonClickListener {
                        override fun onButtonClick(cardController: Card.CardController) {
                            onAddRateClicked()
                        }
                    },
                    secondButtonCaption = context.getString(R.string.currencies_explanation_custom_rates_dismiss),
                    secondButtonColor = ContextCompat.getColor(context, R.color.textColorSecondaryInverse),
                    secondButtonClickListener = object : Card.ButtonClickListener {
                        // The dismiss button reports to the caller first and then removes the card
                        // through the controller that onBindViewHolder supplies.
                        override fun onButtonClick(cardController: Card.CardController) {
                            onDismissed()
                            cardController.dismiss()
                        }
                    },
                    imageResource = null,
                    backgroundColor = ContextCompat.getColor(context, R.color.white),
                    titleColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse),
                    descriptionColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)
            ))
            notifyDataSetChanged()
        }
    }

    /**
     * Does nothing when no card is shown, which avoids a needless full refresh.
     */
    fun hideExplanationCard() {
        if (cards.isNotEmpty()) {
            cards.clear()
            notifyDataSetChanged()
        }
    }

    fun clicks(): Observable<ConversionRate> {
        return itemClickSubject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal returned by getItemViewType, so it indexes straight back into
        // values(). Custom and market rows share one holder type and differ only in how they are
        // bound.
        return when (ViewType.values()[viewType]) {
            ViewType.CARD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_card_small_image, parent, false)
                return CardViewHolder(view)
            }
            ViewType.CUSTOM_RATE, ViewType.MARKET_RATE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_currency, parent, false)
                return CurrencyViewHolder(view, showFxRates, moneyFormatter, onDeleteFxRateListener)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (ViewType.values()[getItemViewType(position)]) {
            ViewType.CARD -> {
                val holder = holder as CardViewHolder
                val card = cards[position]

                // The controller captures the position it was bound at, and dismiss removes that
                // index from cards before animating the removal.
                holder.bind(card, object : Card.CardController {
                    override fun dismiss() {
                        cards.removeAt(position)
                        notifyItemRemoved(position)
                    }
                })
            }
            ViewType.CUSTOM_RATE -> {
                val holder = holder as CurrencyViewHolder
                // Custom rows start right after the cards. With 1 card and 2 user rates, position
                // 1 reads userRates[0] and position 2 reads userRates[1].
                holder.bindCustomRate(userRates[position - cards.size].second, userRates[position - cards.size].first)

                // map reads holder.fxRate when the click happens, so the emitted rate is whichever
                // one was last bound to this recycled holder.
                RxView.clicks(holder.itemView).map { holder.fxRate }.subscribe(itemClickSubject)
            }
            ViewType.MARKET_RATE -> {
                val holder = holder as CurrencyViewHolder
                // Market rows follow both earlier sections. With 1 card and 2 user rates, position
                // 3 reads midMarketRates[0].
                val rate = midMarketRates[position - cards.size - userRates.size]

                holder.bind(rate)

                RxView.clicks(holder.itemView).map { holder.fxRate }.subscribe(itemClickSubject)
            }
        }
    }

    /**
     * Checks the sections in display order. With 1 card and 2 user rates, position 0 is CARD,
     * positions 1–2 are CUSTOM_RATE and 3 onward are MARKET_RATE. With no cards, position 0 goes
     * straight to the rate checks.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < cards.size -> ViewType.CARD.ordinal
            position - cards.size < userRates.size -> ViewType.CUSTOM_RATE.ordinal
            else -> ViewType.MARKET_RATE.ordinal
        }
    }

    /**
     * The total is the sum of all three sections. This matches the offsets used in getItemViewType
     * and onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return userRates.size + midMarketRates.size + cards.size
    }

    /**
     * Every row in a section shares one id, so the header adapter can draw a header only where the
     * section changes.
     */
    override fun getHeaderId(position: Int): Long {
        return getItemViewType(position).toLong()
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (ViewType.values()[getItemViewType(position)]) {
            ViewType.CUSTOM_RATE -> {
                (holder as CurrencyAdapter.HeaderViewHolder).bind(title = context.getString(R.string.currencies_title_custom_rates))
            }
            ViewType.MARKET_RATE -> {
                holder as CurrencyAdapter.HeaderViewHolder

                // If no update time is stored, the text is an empty string. Otherwise the time is
                // shown relative to now with a minimum resolution of seconds and no extra flags,
                // so it reads like "5 minutes ago".
                val lastUpdated = preferences.getLastUpdatedFxRates()?.let {
                    context.getString(
                            R.string.currencies_last_updated,
                            DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, 0)
                    )
                } ?: ""

                holder.bind(
                        title = context.getString(R.string.currencies_title_midmarket_rates),
                        lastUpdated = lastUpdated
                )
            }
            // Card rows get nothing bound to a header.
            ViewType.CARD -> {}
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_date_header, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * A header goes on the first item only when headers are enabled and no card occupies the top.
     */
    override fun hasHeaderOnFirstItem(): Boolean {
        return showHeaders && cards.isEmpty()
    }

    /**
     * Reuses the date-header layout: the title goes into the date view, and the last-updated text
     * goes into the daily_spend view.
     */
    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.date)
        private val lastUpdatedView: TextView = view.findViewById(R.id.daily_spend)

        /**
         * lastUpdated defaults to empty, so the custom-rate header clears any text left by a
         * recycled market header.
         */
        internal fun bind(title: String, lastUpdated: String = "") {
            titleView.text = title
            lastUpdatedView.text = lastUpdated
        }
    }

    class CurrencyViewHolder(
            itemView: View,
            private val showFxRates: Boolean,
            private val moneyFormatter: MoneyFormatter,
            internal val onDeleteFxRateListener: (String) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set in bind. The click mapping in onBindViewHolder reads it, so a holder must be bound
         * before its clicks are observed.
         */
        lateinit var fxRate: ConversionRate
        private val currencySymbolView: ImageView = itemView.findViewById(R.id.currency_symbol)
        private val currencyNameView: TextView = itemView.findViewById(R.id.currency)
        private val rateView: TextView = itemView.findViewById(R.id.rate)
        internal val moreButton: ImageButton = itemView.findViewById(R.id.more_button)

        fun bind(fxRate: ConversionRate) {
            this.fxRate = fxRate
            val currency = fxRate.targetCurrency
            val drawableBuilder = TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .fontSize(itemView.context.resources.getDimensionPixelSize(R.dimen.select_currency_symbol_font_size))
                    .endConfig()
            // A round badge showing the currency symbol, coloured by pickColor from the currency's
            // display name.
            val drawable = drawableBuilder.buildRound(
                    currency.symbol,
                    pickColor(currency.displayName, itemView.context)
            )

            currencySymbolView.setImageDrawable(drawable)
            currencySymbolView.contentDescription = currency.displayName

            currencyNameView.text = currency.displayName

            // Hidden first because holders are recycled, then shown only when rates are enabled.
            rateView.visibility = View.GONE

            if (showFxRates) {
                rateView.visibility = View.VISIBLE

                // Both sides are scaled by the same power of ten, so the ratio is unchanged. If
                // getDisplayScale gave 2 and the rate were 0.0123, the row would pair 100 of the
                // source currency with 1.23 of the target.
                val rateWithSeparator = moneyFormatter.format(fxRate.decimal.scaleByPowerOfTen(fxRate.getDisplayScale()), fxRate.targetCurrency)
                val rateFromIntegerWithSymbol = moneyFormatter.getIntegerPartWithSign(BigDecimal.ONE.scaleByPowerOfTen(fxRate.getDisplayScale()), fxRate.sourceCurrency)

                rateView.text = itemView.context.getString(R.string.format_currency_rate, rateFromIntegerWithSymbol, rateWithSeparator)
            }

            // Plain market rows have no menu. bindCustomRate turns the button back on after
            // calling this.
            moreButton.visibility = View.GONE
        }

        fun bindCustomRate(fxRate: ConversionRate, uid: String) {
            bind(fxRate)

            moreButton.visibility = View.VISIBLE
            // The listener receives the uid rather than the rate, so the caller deletes by that
            // identifier.
            moreButton.setOnClickListener { onDeleteFxRateListener(uid) }
        }
    }

    private class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val container: ViewGroup = itemView.findViewById(R.id.card_container)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val descriptionView: TextView = itemView.findViewById(R.id.description)
        private val imageView: ImageView = itemView.findViewById(R.id.image)
        private val firstButton: Button = itemView.findViewById(R.id.firstButton)
        private val secondButton: Button = itemView.findViewById(R.id.secondButton)

        fun bind(card: Card, cardController: Card.CardController) {
            container.setBackgroundColor(card.backgroundColor)
            titleView.text = card.title
            descriptionView.text = card.description
            if (card.imageResource != null) {
                imageView.setImageResource(card.imageResource)
            } else {
                imageView.visibility = View.GONE
            }
            firstButton.text = card.firstButtonCaption
            firstButton.setTextColor(card.firstButtonColor)
            firstButton.setOnClickListener { card.firstButtonClickListener.onButtonClick(cardController) }

            // INVISIBLE rather than GONE keeps the button's space, so the first button stays where
            // it is.
            if (card.isNoSecondButton) {
                secondButton.visibility = View.INVISIBLE
            } else {
                secondButton.text = card.secondButtonCaption
                // A card that has a second button is expected to carry its colour, and the !!
                // throws if that colour is missing.
                secondButton.setTextColor(card.secondButtonColor!!)
                secondButton.setOnClickListener { card.secondButtonClickListener?.onButtonClick(cardController) }
            }

            titleView.setTextColor(card.titleColor)
            descriptionView.setTextColor(card.descriptionColor)
        }
    }
}
