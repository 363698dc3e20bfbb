/*
 * A RecyclerView adapter that shows a feed of dismissable cards followed by a live list of
 * transactions, grouped under day headers. Adapter positions 0 to cards.size - 1 are cards, and
 * every later position maps to a transaction at position minus cards.size. The header methods
 * group transactions by their day value and label each group with totals from a map passed in
 * separately through updateHeaders. updateFeed must run before any transaction row is created or
 * bound, because those paths dereference the stored trip and home currency with !!. Cards are
 * added and removed in place and can dismiss themselves through a controller handed to each bound
 * card.
 */
package tech.drarivo.travelbudget.feed

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions

import io.realm.RealmResults

import java.util.Currency
import java.util.Date

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.adapters.HeaderAdapter
import tech.drarivo.travelbudget.common.adapters.RealmRecyclerViewAdapter
import tech.drarivo.travelbudget.common.extension.onOrAfter
import tech.drarivo.travelbudget.common.extension.onOrBefore
import tech.drarivo.travelbudget.feed.model.Card
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.repositories.model.DailyTotals
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyFormatter
import tech.drarivo.travelbudget.util.MoneyUtils

/**
 * Both sets of items share one position space: cards keep their insertion order at the top, and
 * the Realm results follow them unchanged.
 */
class FeedAdapter(private val moneyFormatter: MoneyFormatter, private val showTripStartEndHeaders: Boolean) :
        RealmRecyclerViewAdapter<Transaction, RecyclerView.ViewHolder>(null, true), HeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Card equality decides duplicates: addCard skips a card that is already equal to one in this
     * list.
     */
    private val cards = ArrayList<Card>()
    /**
     * Keyed by the same day value that getHeaderId returns for a transaction, so a header can look
     * up its day's totals directly.
     */
    private val dailySpendings = HashMap<Long, DailyTotals>()
    /**
     * Null until updateFeed runs; onCreateViewHolder uses trip!!, so a transaction row created
     * earlier throws NullPointerException.
     */
    private var trip: Trip? = null
    /**
     * Null until updateFeed runs; binding a transaction row reads it with !!.
     */
    private var homeCurrency: Currency? = null

    /**
     * The ordinals of these constants are the integer view types, and onCreateViewHolder,
     * onBindViewHolder, getItemId and getHeaderId all map an integer back through values().
     */
    enum class ItemType {
        TRANSACTION,
        CARD_TITLE_ON_IMAGE,
        CARD_TITLE_BELOW_IMAGE,
        CARD_SMALL_IMAGE
    }

    private var onTransactionClickListener: ((transaction: Transaction) -> Unit)? = null

    init {
        // The ids come from getItemId: card hash codes and transaction uid hash codes.
        setHasStableIds(true)
    }

    fun setOnTransactionClickListener(listener: (transaction: Transaction) -> Unit) {
        onTransactionClickListener = listener
    }

    /**
     * Stores the trip and home currency before handing the new results on, so later transaction
     * rows read these values.
     */
    fun updateFeed(homeCurrency: Currency, newTransactions: RealmResults<Transaction>, trip: Trip) {
        this.trip = trip
        this.homeCurrency = homeCurrency
        updateData(newTransactions)
    }

    /**
     * Replaces the totals wholesale; a day missing from the new map has no spend or income to show
     * afterwards.
     */
    fun updateHeaders(newDailySpendings: Map<Long, DailyTotals>) {
        dailySpendings.clear()
        dailySpendings.putAll(newDailySpendings)
        notifyItemChanged(0)
    }

    fun addCard(card: Card) {
        // A card goes at the end of the card block, which is just above the first transaction. For
        // example, with 2 cards the new one lands at position 2 and every transaction moves down
        // by one.
        if (card !in cards) {
            cards.add(card)
            notifyItemInserted(cards.size - 1)
        }
    }

    fun removeCard(card: Card) {
        if (card in cards) {
            // The index has to be read before removal, because indexOf returns -1 once the card is
            // gone.
            val index = cards.indexOf(card)
            cards.remove(card)
            notifyItemRemoved(index)
        }
    }

    override val offset: Int
        get() = cards.size

    override fun getItemViewType(position: Int): Int {
        // Any card type other than the two named ones falls through to the small-image layout.
        return if (position < cards.size) {
            if (cards[position].type == Card.Type.TITLE_ON_IMAGE) {
                ItemType.CARD_TITLE_ON_IMAGE.ordinal
            } else if (cards[position].type == Card.Type.TITLE_BELOW_IMAGE) {
                ItemType.CARD_TITLE_BELOW_IMAGE.ordinal
            } else {
                ItemType.CARD_SMALL_IMAGE.ordinal
            }
        } else {
            ItemType.TRANSACTION.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is always an ordinal produced by getItemViewType.
        val enumViewType = ItemType.values()[viewType]

        val viewHolder: RecyclerView.ViewHolder
        when (enumViewType) {
            FeedAdapter.ItemType.CARD_TITLE_ON_IMAGE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_card_title_on_image, parent, false)
                viewHolder = CardViewHolder(v)
            }
            FeedAdapter.ItemType.CARD_TITLE_BELOW_IMAGE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_card_title_below_image, parent, false)
                viewHolder = CardViewHolder(v)
            }
            FeedAdapter.ItemType.CARD_SMALL_IMAGE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_card_small_image, parent, false)
                viewHolder = CardViewHolder(v)
            }
            FeedAdapter.ItemType.TRANSACTION -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction, parent, false)
                // The trip is captured when the holder is created. A recycled holder keeps that
                // trip even after updateFeed supplies another one.
                viewHolder = TransactionViewHolder(v, moneyFormatter, trip!!)
            }
            else -> throw IllegalArgumentException("Unknown view type: " + viewType)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val enumViewType = ItemType.values()[getItemViewType(position)]

        when (enumViewType) {
            FeedAdapter.ItemType.CARD_TITLE_BELOW_IMAGE -> {
                // The card is looked up again when dismissed, rather than using the bound
                // position, because earlier cards may have been removed since binding. An index of
                // -1 means the card was already removed, so nothing happens.
                val card = cards[position]
                (holder as CardViewHolder).bind(card, object : Card.CardController {
                    override fun dismiss() {
                        val position = cards.indexOf(card)
                        if (position != -1) {
                            cards.removeAt(position)
                            notifyItemRemoved(position)
                        }
                    }
                })
            }
            // Same dismiss handling as the title-below-image case.
            FeedAdapter.ItemType.CARD_TITLE_ON_IMAGE -> {
                val card = cards[position]
                (holder as CardViewHolder).bind(card, object : Card.CardController {
                    override fun dismiss() {
                        val position = cards.indexOf(card)
                        if (position != -1) {
                            cards.removeAt(position)
                            notifyItemRemoved(position)
                        }
                    }
                })
            }
            // Same dismiss handling as the other card layouts.
            FeedAdapter.ItemType.CARD_SMALL_IMAGE -> {
                val card = cards[position]
                (holder as CardViewHolder).bind(card, object : Card.CardController {
                    override fun dismiss() {
                        val position = cards.indexOf(card)
                        if (position != -1) {
                            cards.removeAt(position)
                            notifyItemRemoved(position)
                        }
                    }
                })

            }
            FeedAdapter.ItemType.TRANSACTION -> {
                // Turns the adapter position into an index into the results. For example, with 2
                // cards, position 5 reads result 3.
                val item = getItem(position - cards.size)!!
                (holder as TransactionViewHolder).bind(homeCurrency!!, item, onTransactionClickListener)
            }
        }
    }

    /**
     * Card ids come from the card's hashCode and transaction ids from the hashCode of its uid.
     * Both are Ints widened to Long.
     */
    override fun getItemId(position: Int): Long {
        val enumViewType = ItemType.values()[getItemViewType(position)]

        return when (enumViewType) {
            FeedAdapter.ItemType.CARD_TITLE_ON_IMAGE,
            FeedAdapter.ItemType.CARD_TITLE_BELOW_IMAGE,
            FeedAdapter.ItemType.CARD_SMALL_IMAGE -> {
                val card = cards[position]
                card.hashCode().toLong()
            }
            FeedAdapter.ItemType.TRANSACTION -> {
                // A transaction whose uid is null throws here.
                getItem(position - cards.size)!!.uid!!.hashCode().toLong()
            }
        }
    }

    override fun getItemCount(): Int {
        // The total is the underlying transaction count plus the cards in front of it.
        return super.getItemCount() + cards.size
    }

    /**
     * Every card shares header id 0. Transactions paid on the same day share that day's value, so
     * they fall under one header.
     */
    override fun getHeaderId(position: Int): Long {
        val enumViewType = ItemType.values()[getItemViewType(position)]
        return when (enumViewType) {
            FeedAdapter.ItemType.CARD_TITLE_ON_IMAGE,
            FeedAdapter.ItemType.CARD_TITLE_BELOW_IMAGE,
            FeedAdapter.ItemType.CARD_SMALL_IMAGE -> 0L
            FeedAdapter.ItemType.TRANSACTION -> {
                val item = getItem(position - cards.size)
                if (item != null) {
                    item.yearMonthDayPaidAsLong!!
                } else {
                    // A missing item also gets id 0, the same id the cards use.
                    0L
                }
            }
        }
    }

    /**
     * One header layout serves every group; the values bound to it come from
     * onBindHeaderViewHolder.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_date_header, parent, false), moneyFormatter)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val enumViewType = ItemType.values()[getItemViewType(position)]
        // Card positions get no header content.
        when (enumViewType) {
            FeedAdapter.ItemType.CARD_TITLE_ON_IMAGE,
            FeedAdapter.ItemType.CARD_TITLE_BELOW_IMAGE,
            FeedAdapter.ItemType.CARD_SMALL_IMAGE -> {
            }
            FeedAdapter.ItemType.TRANSACTION -> {
                // The row directly above this one in the list. The first transaction, at index 0,
                // has no predecessor and gets null.
                val previousTransaction = if (position - cards.size - 1 >= 0) getItem(position - cards.size - 1) else null
                val thisTransaction = getItem(position - cards.size)
                if (thisTransaction != null) {
                    val dailySpend = dailySpendings.get(getItem(position - cards.size)!!.yearMonthDayPaidAsLong)?.spend
                    val dailyIncome = dailySpendings.get(getItem(position - cards.size)!!.yearMonthDayPaidAsLong)?.income
                    // True when this transaction is before the start of the trip's first day and
                    // the row above is on or after it. With no row above, the elvis yields true,
                    // so a leading transaction dated before the trip start is flagged.
                    val isBeginningOfTrip: Boolean = if (showTripStartEndHeaders && trip != null) {
                        val tripStartDate = DateUtils.getBeginningOfDay(trip!!.startDate)
                        thisTransaction.datePaid.before(tripStartDate) && (previousTransaction?.datePaid?.onOrAfter(tripStartDate) ?: true)
                    } else {
                        false
                    }
                    // True when this transaction is on or before the start of the trip's last day
                    // and the row above is after it. With no row above, the elvis yields false, so
                    // the first transaction never carries the end label.
                    val isEndOfTrip: Boolean = if (showTripStartEndHeaders && trip != null) {
                        val tripEndDate = DateUtils.getBeginningOfDay(trip!!.endDate)
                        thisTransaction.datePaid.onOrBefore(tripEndDate) && (previousTransaction?.datePaid?.after(tripEndDate) ?: false)
                    } else {
                        false
                    }

                    (holder as HeaderViewHolder).bind(getItem(position - cards.size)!!.datePaid, dailySpend, dailyIncome, homeCurrency, isBeginningOfTrip, isEndOfTrip)
                }
            }
        }
    }

    /**
     * The first item only gets a header when no cards sit above the transactions.
     */
    override fun hasHeaderOnFirstItem(): Boolean = cards.size == 0

    private class HeaderViewHolder(itemView: View, private val moneyFormatter: MoneyFormatter) : RecyclerView.ViewHolder(itemView) {

        /**
         * The date text uses the localized today and yesterday strings, which DateUtils can pick
         * for recent dates.
         */
        internal fun bind(date: Date, dailySpend: Long?, dailyIncome: Long?, currency: Currency?, isBeginningOfTrip: Boolean, isEndOfTrip: Boolean) {
            val context = itemView.context
            dateView.text = DateUtils.getDateString(date, context.getString(R.string.today), context.getString(R.string.yesterday))

            if (dailySpend != null) {
                // A negative daily spend is shown with a plus sign and its absolute value, so
                // -1500 shows as "+" followed by the formatted 1500.
                val prefix = if (dailySpend < 0) "+" else ""

                // currency!! throws if a spend value arrives while the home currency is still
                // null.
                dailySpendView.text = prefix + moneyFormatter.format(MoneyUtils.toDecimal(Math.abs(dailySpend), currency!!), currency)
            }

            // Income is shown only when it is strictly positive. Zero or null hides the view.
            if (dailyIncome != null && dailyIncome > 0) {
                dailyIncomeView.text = moneyFormatter.format(MoneyUtils.toDecimal(dailyIncome, currency!!), currency)
                dailyIncomeView.visibility = View.VISIBLE
            } else {
                dailyIncomeView.visibility = View.GONE
            }

            if (isBeginningOfTrip) {
                tripStartLabel.visibility = View.VISIBLE
            } else {
                tripStartLabel.visibility = View.GONE
            }
            if (isEndOfTrip) {
                tripEndLabel.visibility = View.VISIBLE
            } else {
                tripEndLabel.visibility = View.GONE
            }
        }

        private val dateView: TextView = itemView.findViewById<TextView>(R.id.date)
        private val dailySpendView: TextView = itemView.findViewById<TextView>(R.id.daily_spend)
        private val dailyIncomeView: TextView = itemView.findViewById<TextView>(R.id.daily_income)
        private val tripStartLabel: TextView = itemView.findViewById<TextView>(R.id.label_trip_start)
        private val tripEndLabel: TextView = itemView.findViewById<TextView>(R.id.label_trip_end)
    }

    /**
     * Holds the trip so that a transfer row can resolve its recipient among the trip's travelers.
     */
    class TransactionViewHolder(itemView: View, private val moneyFormatter: MoneyFormatter, private val trip: Trip) : RecyclerView.ViewHolder(itemView) {
        private val categoryIconView: ImageView = itemView.findViewById<ImageView>(R.id.icon_category)
        private val categoryNameView: TextView = itemView.findViewById<TextView>(R.id.category_name)
        private val notesView: TextView = itemView.findViewById<TextView>(R.id.notes)

        private val amountLocalCurrencyView: TextView = itemView.findViewById<TextView>(R.id.amount_local_currency)
        private val integerAmountHomeCurrencyView: TextView = itemView.findViewById<TextView>(R.id.amount_integer)
        private val fractionalAmountHomeCurrencyView: TextView = itemView.findViewById<TextView>(R.id.amount_fractional)
        private val spreadIconView: ImageView = itemView.findViewById<ImageView>(R.id.icon_spread)
        private val overlay: View = itemView.findViewById<View>(R.id.overlay)

        /**
         * The click listener is reattached on every bind so that a recycled row reports the
         * transaction it currently shows.
         */
        fun bind(homeCurrency: Currency, transaction: Transaction, onTransactionClickListener: ((transaction: Transaction) -> Unit)?) {
            itemView.setOnClickListener {
                onTransactionClickListener?.invoke(transaction)
            }

            categoryIconView.setImageResource(transaction.category!!.iconResource)
            categoryIconView.contentDescription = transaction.category!!.name
            ImageViewCompat.setImageTintList(categoryIconView, ColorStateList.valueOf(transaction.category!!.color))

            // In the home currency only the split home amount is shown. Otherwise the local amount
            // appears separately and the split fields show the converted home amount. Both use
            // abs(); the sign is restored further down.
            if (transaction.currency == homeCurrency) {
                amountLocalCurrencyView.visibility = View.GONE
                integerAmountHomeCurrencyView.text = moneyFormatter.getIntegerPart(transaction.decimalAmount.abs(), transaction.currency)
                fractionalAmountHomeCurrencyView.text = moneyFormatter.getFractionalPart(transaction.decimalAmount.abs(), transaction.currency)
            } else {
                amountLocalCurrencyView.visibility = View.VISIBLE
                amountLocalCurrencyView.text = moneyFormatter.format(transaction.decimalAmount.abs(), transaction.currency)
                integerAmountHomeCurrencyView.text = moneyFormatter.getIntegerPart(transaction.decimalAmountInHomeCurrency.abs(), homeCurrency)
                fractionalAmountHomeCurrencyView.text = moneyFormatter.getFractionalPart(transaction.decimalAmountInHomeCurrency.abs(), homeCurrency)
            }

            // Transactions dated in the future get the overlay.
            if (DateUtils.isInTheFuture(transaction.datePaid)) {
                overlay.visibility = View.VISIBLE
            } else {
                overlay.visibility = View.GONE
            }

            // A non-null spreadId shows the spread icon.
            if (transaction.spreadId != null) {
                spreadIconView.visibility = View.VISIBLE
            } else {
                spreadIconView.visibility = View.GONE
            }

            // Runs after the integer text is set. It adds "+" to income and to negative amounts,
            // whose digits were written without sign.
            if (transaction.isIncome || transaction.amount < 0) {
                integerAmountHomeCurrencyView.text = "+" + integerAmountHomeCurrencyView.text
            }
            // The color is chosen in order of precedence: income green first, then the accent
            // color for transactions excluded from the average, then the default color.
            if (transaction.isIncome) {
                integerAmountHomeCurrencyView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorIncomeGreen))
                fractionalAmountHomeCurrencyView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorIncomeGreen))
            } else if (transaction.excludeFromAvg) {
                integerAmountHomeCurrencyView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
                fractionalAmountHomeCurrencyView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
            } else {
                integerAmountHomeCurrencyView.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorPrimaryInverse))
                fractionalAmountHomeCurrencyView.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorPrimaryInverse))
            }

            // With notes present, the notes fill the main line and the category goes in the second
            // label. Without notes, a transfer gets a from/to sentence, and any other transaction
            // shows its category as the main line with the second label hidden.
            if (transaction.notes?.length ?: 0 > 0) {
                notesView.text = transaction.notes
                categoryNameView.visibility = View.VISIBLE
                categoryNameView.text = transaction.category!!.name
            } else {
                if (transaction.isTransfer) {
                    // The recipient is the trip traveler whose uid matches the first split's
                    // forTravelerId. If no traveler matches, the deleted-user string is used
                    // instead.
                    notesView.text = notesView.context.getString(R.string.format_transfer_from_to,
                            transaction.traveler!!.getUserNameOrEmail(),
                            (trip.travelers!!.find { it.uid == transaction.splits.first()!!.forTravelerId })?.getUserNameOrEmail() ?: itemView.context.getString(R.string.home_feed_split_deleted_user))
                    categoryNameView.visibility = View.VISIBLE
                    categoryNameView.text = transaction.category!!.name
                } else {
                    categoryNameView.visibility = View.GONE
                    notesView.text = transaction.category!!.name
                }
            }
        }
    }

    /**
     * Binds a single card layout, whichever of the three variants was inflated, provided each has
     * the same view ids.
     */
    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: ViewGroup = itemView.findViewById<ViewGroup>(R.id.card_container)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val descriptionView: TextView = itemView.findViewById(R.id.description)
        private val imageView: ImageView = itemView.findViewById(R.id.image)

        private val firstButton: Button = itemView.findViewById(R.id.firstButton)
        private val secondButton: Button = itemView.findViewById(R.id.secondButton)

        /**
         * The controller passed in is what lets the button handlers dismiss this card from the
         * adapter.
         */
        fun bind(card: Card, cardController: Card.CardController) {
            container.setBackgroundColor(card.backgroundColor)

            titleView.text = card.title
            descriptionView.text = card.description

            if (card.imageResource != null) {
                imageView.visibility = View.VISIBLE
                // Glide fits the image into the view, then rounds only its top corners using the
                // card corner radius dimension, with no margin.
                Glide.with(itemView.context)
                        .load(card.imageResource)
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(FitCenter(),
                                RoundedCornersTransformation(itemView.resources.getDimensionPixelSize(R.dimen.card_corner_radius), 0, RoundedCornersTransformation.CornerType.TOP))))
                        .into(imageView)
            } else {
                imageView.visibility = View.GONE
            }

            firstButton.text = card.firstButtonCaption
            firstButton.setTextColor(card.firstButtonColor)
            firstButton.setOnClickListener { card.firstButtonClickListener.onButtonClick(cardController) }

            // INVISIBLE keeps the button's space in the layout, so the first button stays where it
            // is.
            if (card.isNoSecondButton) {
                secondButton.visibility = View.INVISIBLE
            } else {
                secondButton.visibility = View.VISIBLE
                secondButton.text = card.secondButtonCaption
                // A card that has a second button must also give it a color, or the !! throws.
                secondButton.setTextColor(card.secondButtonColor!!)
                secondButton.setOnClickListener { card.secondButtonClickListener?.onButtonClick(cardController) }
            }

            // The colors are applied last, after the text is set.
            titleView.setTextColor(card.titleColor)
            descriptionView.setTextColor(card.descriptionColor)
        }
    }
}
