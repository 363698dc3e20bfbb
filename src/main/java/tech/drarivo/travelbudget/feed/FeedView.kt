/*
 * Shows a trip's spending feed in a scrolling list, acting as the passive view for FeedPresenter:
 * the presenter is bound when the view is attached to a window and unbound when it is detached.
 * While bound, the presenter pushes transactions, daily header totals, scroll targets and info
 * cards into the view, and the view sends back user actions such as taps, filter changes and card
 * buttons. Scroll callbacks drive two floating controls, the jump button and the month filter bar,
 * using shared flags so that repeated calls and overlapping animations don't restart or fight each
 * other. The presenter must call setScrollPositionAnchor before the scroll button or
 * resetScrollPosition can point anywhere other than position 0.
 */
package tech.drarivo.travelbudget.feed

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.play.core.review.ReviewManagerFactory

import io.reactivex.Scheduler
import io.realm.RealmResults

import java.util.Currency

import javax.inject.Inject

import kotlinx.android.synthetic.main.view_feed.view.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseView
import tech.drarivo.travelbudget.common.adapters.HeaderDecoration
import tech.drarivo.travelbudget.common.adapters.LinearLayoutManagerWithSmoothScroller
import tech.drarivo.travelbudget.common.extension.Timespan
import tech.drarivo.travelbudget.common.extension.dp
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.views.EmptyRecyclerView
import tech.drarivo.travelbudget.common.views.SmoothItemAnimator
import tech.drarivo.travelbudget.connect_account.ConnectAccountActivity
import tech.drarivo.travelbudget.feed.model.Card
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.model.DailyTotals
import tech.drarivo.travelbudget.share.AddTravelerActivity
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity
import tech.drarivo.travelbudget.trip.NewTripActivity
import tech.drarivo.travelbudget.util.MoneyFormatter

import timber.log.Timber

/**
 * Every lateinit field is set in inflateLayout, which only the three-argument constructor calls;
 * the other two constructors delegate to it, so each instance is fully wired before it can be
 * attached.
 */
class FeedView : BaseView, FeedPresenter.View {
    /**
     * Filled by getComponent().inject(this) in inflateLayout; in the layout editor injection is
     * skipped and these fields stay uninitialised.
     */
    @Inject
    lateinit var presenter: FeedPresenter
    @Inject
    @IoScheduler
    lateinit var ioScheduler: Scheduler
    @Inject
    @UiScheduler
    lateinit var uiScheduler: Scheduler
    @Inject
    lateinit var transactionRepository: TransactionRepository
    @Inject
    lateinit var moneyFormatter: MoneyFormatter
    @Inject
    lateinit var fxRepository: FxRepository

    /**
     * Used by the scroll listener to read the first and last visible adapter positions.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var transactionsView: EmptyRecyclerView
    private lateinit var feedAdapter: FeedAdapter
    /**
     * Holds a header cache that refreshListHeaders clears when totals change.
     */
    private lateinit var headerDecoration: HeaderDecoration
    private lateinit var scrollToButton: Button

    /**
     * Built once during inflation and kept, so each show and hide pair hands the adapter the very
     * same Card instance.
     */
    private lateinit var cardGetStarted: Card
    private lateinit var cardConnectToGoogle: Card
    private lateinit var purchaseMigrationInfoCard: Card

    /**
     * Set only by showFilterByMonthFilter and hideFilterByMonthFilter; while false, scrolling
     * never shows or hides the filter bar.
     */
    private var isGroupingFilterEnabled = false
    /**
     * Logical state of the jump button, flipped before its animation starts, so repeated show or
     * hide calls during a scroll are no-ops.
     */
    private var isButtonVisible = false
    /**
     * True while the filter bar's move-out animation runs; showGroupingFilter counts the bar as
     * already hidden during this window.
     */
    private var isGroupingFilterHiding = false
    /**
     * Adapter position the jump button scrolls to; it stays 0, the top of the list, until the
     * presenter sets another.
     */
    private var scrollPositionAnchor = 0
    /**
     * Chooses the jump button label: "today" when true, "top" otherwise.
     */
    private var isScrollAnchorToday = false

    private var progress: ProgressDialog? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Inflation happens here so children exist before any presenter call, which can only come
     * after onAttachedToWindow.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    /**
     * Inflates with attachToRoot true, so findViewById on this view finds the children; injection
     * must run before FeedAdapter is built, because the adapter takes the injected moneyFormatter.
     */
    private fun inflateLayout(context: Context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.view_feed, this, true)

        if (!isInEditMode) getComponent().inject(this)

        transactionsView = findViewById(R.id.transactions)
        scrollToButton = findViewById(R.id.scroll_to_beginning)

        // resetScrollPosition's smooth jump goes through this manager's smoothScrollToPosition.
        layoutManager = LinearLayoutManagerWithSmoothScroller(context)
        transactionsView.layoutManager = layoutManager

        feedAdapter = FeedAdapter(moneyFormatter, true)
        // Row taps go straight to the presenter, which answers with a navigation call such as
        // startTransactionDetailsActivity or startTransferActivity.
        feedAdapter.setOnTransactionClickListener { transaction -> presenter.onTransactionClicked(transaction) }
        transactionsView.itemAnimator = SmoothItemAnimator()
        transactionsView.adapter = feedAdapter
        // The decoration reads header data from the same adapter that holds the rows.
        headerDecoration = HeaderDecoration(feedAdapter)
        transactionsView.addItemDecoration(headerDecoration)

        // The presenter decides what happens; resetScrollPosition is the view method that performs
        // the jump.
        scrollToButton.setOnClickListener{
            presenter.onScrollToBeginningClicked()
        }

        // The state callback hides the button while the list moves and decides on it once idle;
        // onScrolled handles the list edges and the filter bar.
        transactionsView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // RecyclerView also calls onScrolled with dx and dy of 0 after a layout pass, so the
            // first call is skipped to keep the initial layout from toggling the filter bar.
            private var isFirstScroll = true
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example with anchor 10: once idle, first visible 15 gives an up arrow, last
                // visible 5 gives a down arrow, and a range 8..12 covers the anchor, so the button
                // stays hidden from the scroll start.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    // check if we need to show the button, but only after the user has stopped scrolling
                    if (firstVisibleItemPosition > scrollPositionAnchor) {
                        showScrollButton(true)
                    } else if (lastVisibleItemPosition < scrollPositionAnchor) {
                        showScrollButton(false)
                    }
                } else {
                    // user is scrolling, hide button
                    hideScrollButton()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                // canScrollVertically(-1) is false only when no content lies above, so these flags
                // mark the two ends of the list.
                val isAtTop = !recyclerView.canScrollVertically(-1)
                val isAtBottom = !recyclerView.canScrollVertically(1)

                // A fling can stop at an edge; these checks show the button from onScrolled
                // without waiting for the idle state.
                if (isAtTop && lastVisibleItemPosition < scrollPositionAnchor) {
                    // at the top of the list with the anchor item below the visible items, offer to scroll down to it
                    showScrollButton(false)
                } else if (isAtBottom && firstVisibleItemPosition > scrollPositionAnchor) {
                    // at the bottom of the list with the anchor item above the visible items, offer to scroll up to it
                    showScrollButton(true)
                }

                // The bar returns at the top or on any upward scroll and hides on downward scroll;
                // e.g. dy = -3 shows it, dy = 12 hides it, and dy = 0 away from the top also hides
                // it.
                if (!isFirstScroll && isGroupingFilterEnabled) {
                    if (isAtTop) {
                        showGroupingFilter(true)
                    } else {
                        if (dy < 0) {
                            showGroupingFilter(true)
                        } else {
                            showGroupingFilter(false)
                        }
                    }
                }
                isFirstScroll = false
            }
        })

        // The switch state is read from the tab strip's visibility rather than from the switch
        // itself. Turning it off clears the selection and sends setTimespan(null) to drop the
        // timespan filter; turning it on only shows an empty strip, and the presenter hears
        // nothing until a timespan is picked through the listener from
        // setAvailableGroupingTimespans.
        findViewById<SwitchMaterial>(R.id.button_toggle_grouping)
                .setOnClickListener {
                    val isFilterEnabled = grouping_tabstrip.visibility == View.VISIBLE
                    if (isFilterEnabled) {
                        grouping_tabstrip.visibility = View.GONE
                        grouping_tabstrip.clearSelection()
                        presenter.setTimespan(null)
                    } else {
                        grouping_tabstrip.visibility = View.VISIBLE
                        grouping_tabstrip.clearSelection()
                    }
                }

        // Built by a lambda that runs once just below; the second button is left out by passing a
        // null caption, a 0 colour and no listener.
        val generateCardGetStarted = {
            val cardTitle = context.getString(R.string.home_feed_card_get_started_title)
            val cardType = Card.Type.SMALL_IMAGE
            val cardDescription = context.getString(R.string.home_feed_card_get_started_description)
            val cardButton = context.getString(R.string.home_feed_card_get_started_button_add_trip)
            val cardButtonBackground = ContextCompat.getColor(context, R.color.colorPrimary)
            val cardButtonListener = object : Card.ButtonClickListener {
                // Trip creation is left to the presenter, which can answer with
                // startNewTripActivity.
                override fun onButtonClick(cardController: Card.CardController) {
                    presenter.onCreateTripClicked()
                }
            }
            val illustrationResource = R.drawable.illustration_woman_with_backpack
            val illustrationBackground = ContextCompat.getColor(context, R.color.backgroundTurquoise)
            val titleTextColor = ContextCompat.getColor(context, R.color.black)
            val bodyTextColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)

            Card(
                    title = cardTitle,
                    type = cardType,
                    description = cardDescription,
                    firstButtonCaption = cardButton,
                    firstButtonColor = cardButtonBackground,
                    firstButtonClickListener = cardButtonListener,
                    secondButtonCaption = null,
                    secondButtonColor = 0,
                    secondButtonClickListener = null,
                    imageResource = illustrationResource,
                    backgroundColor = illustrationBackground,
                    titleColor = titleTextColor,
                    descriptionColor = bodyTextColor
            )
        }
        cardGetStarted = generateCardGetStarted()

        // Two-button card: the connect button and the "later" button both go to the presenter, and
        // neither dismisses the card here; hideConnectGoogleCard removes it.
        val generateCardConnectToGoogle = {
            val cardTitle = context.getString(R.string.home_feed_card_connect_to_google_title)
            val cardType = Card.Type.SMALL_IMAGE
            val cardDescription = context.getString(R.string.home_feed_card_connect_to_google_description)
            val cardButton = context.getString(R.string.home_feed_card_connect_to_google_button_connect)
            val cardButtonBackground = ContextCompat.getColor(context, R.color.colorPrimary)
            val cardButtonListener = object : Card.ButtonClickListener {
                override fun onButtonClick(cardController: Card.CardController) {
                    presenter.onConnectGoogleClicked()
                }
            }
            val dismissButtonText = context.getString(R.string.home_feed_card_connect_to_google_button_later)
            val dismissButtonColor = ContextCompat.getColor(context, R.color.lightGrey)
            val dismissListener = object : Card.ButtonClickListener {
                override fun onButtonClick(cardController: Card.CardController) {
                    presenter.onDismissGoogleConnect()
                }
            }
            val illustrationResource = R.drawable.illustration_cloud_upload
            val illustrationBackground = ContextCompat.getColor(context, R.color.white)
            val titleTextColor = ContextCompat.getColor(context, R.color.black)
            val bodyTextColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)

            Card(
                    title = cardTitle,
                    type = cardType,
                    description = cardDescription,
                    firstButtonCaption = cardButton,
                    firstButtonColor = cardButtonBackground,
                    firstButtonClickListener = cardButtonListener,
                    secondButtonCaption = dismissButtonText,
                    secondButtonColor = dismissButtonColor,
                    secondButtonClickListener = dismissListener,
                    imageResource = illustrationResource,
                    backgroundColor = illustrationBackground,
                    titleColor = titleTextColor,
                    descriptionColor = bodyTextColor
            )
        }
        cardConnectToGoogle = generateCardConnectToGoogle()


        // Unlike the other cards, this one does not involve the presenter: restore opens an
        // activity directly, and dismiss only removes the card through its controller.
        val generatePurchaseMigrationInfoCard = {
            val cardTitle = context.getString(R.string.home_feed_card_purchase_migration_title)
            val cardType = Card.Type.SMALL_IMAGE
            val cardDescription = context.getString(R.string.home_feed_card_purchase_migration_description)
            val cardButtonText = context.getString(R.string.home_feed_card_purchase_migration_restore_now)
            val cardButtonBackground = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)
            val cardButtonListener = object : Card.ButtonClickListener {
                override fun onButtonClick(cardController: Card.CardController) {
                    // Started from the view's own context without extra intent flags.
                    val intent = RestorePurchaseActivity.createIntent(context)
                    context.startActivity(intent)
                }
            }
            val dismissButtonText = context.getString(R.string.home_feed_card_purchase_migration_dismiss)
            val dismissButtonTextColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)
            val dismissButtonClickListener = object : Card.ButtonClickListener {
                override fun onButtonClick(cardController: Card.CardController) {
                    // Only the adapter is told, so the presenter can call
                    // showPurchaseMigrationInfoCard again later.
                    cardController.dismiss()
                }
            }
            val cardImageResource = R.drawable.illustration_cloud_upload
            val cardImageBackground = ContextCompat.getColor(context, R.color.white)
            val cardTitleColor = ContextCompat.getColor(context, R.color.black)
            val cardDescriptionColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)

            Card(
                    title = cardTitle,
                    type = cardType,
                    description = cardDescription,
                    firstButtonCaption = cardButtonText,
                    firstButtonColor = cardButtonBackground,
                    firstButtonClickListener = cardButtonListener,
                    secondButtonCaption = dismissButtonText,
                    secondButtonColor = dismissButtonTextColor,
                    secondButtonClickListener = dismissButtonClickListener,
                    imageResource = cardImageResource,
                    backgroundColor = cardImageBackground,
                    titleColor = cardTitleColor,
                    descriptionColor = cardDescriptionColor
            )
        }
        purchaseMigrationInfoCard = generatePurchaseMigrationInfoCard()
    }

    /**
     * The strip gets the list and the preselected entry; setting the listener replaces any earlier
     * one, so only the latest callback gets selections.
     */
    override fun setAvailableGroupingTimespans(timespans: List<Timespan>, selected: Timespan?, onTimespanSelected: (Timespan) -> Unit) {
        grouping_tabstrip.setTimespans(timespans, selected)
        grouping_tabstrip.setOnTimespanSelectedListener(onTimespanSelected)
    }

    /**
     * Asks the empty-aware list to recheck its item count after the presenter changes the data.
     */
    override fun updateEmptyState() {
        transactionsView.checkIfEmpty()
    }

    /**
     * The flag is set before the bar is shown so that later scrolling can toggle it; the top
     * padding is applied only while the filter is enabled, while left and right padding are forced
     * to 0 and the bottom padding is kept.
     */
    override fun showFilterByMonthFilter() {
        isGroupingFilterEnabled = true
        val extraPadding = 80.dp
        transactionsView.setPadding(0, extraPadding, 0, transactionsView.paddingBottom)
        showGroupingFilter(true)
    }

    /**
     * Clears the flag first so scroll events stop bringing the bar back, then removes the top
     * padding and hides the bar.
     */
    override fun hideFilterByMonthFilter() {
        isGroupingFilterEnabled = false
        transactionsView.setPadding(0, 0, 0, transactionsView.paddingBottom)
        showGroupingFilter(false)
    }

    /**
     * Setting isChecked in code does not fire the switch's click listener, so this resets the UI
     * without calling presenter.setTimespan.
     */
    override fun resetFilterByMonth() {
        findViewById<SwitchMaterial>(R.id.button_toggle_grouping).isChecked = false
        grouping_tabstrip.clearSelection()
        grouping_tabstrip.visibility = View.GONE
    }

    /**
     * Only stores the values; the button picks them up the next time it is shown, and
     * resetScrollPosition uses the position.
     */
    override fun setScrollPositionAnchor(position: Int, isToday: Boolean) {
        scrollPositionAnchor = position
        isScrollAnchorToday = isToday
    }

    /**
     * Once the button is visible, its arrow and label stay fixed until hideScrollButton runs, even
     * if the anchor moves to the other side. clearAnimation stops any move-out still running
     * before the move-in starts.
     */
    private fun showScrollButton(pointArrowUp: Boolean) {
        if (!isButtonVisible) {
            isButtonVisible = true

            scrollToButton.visibility = View.VISIBLE
            scrollToButton.clearAnimation()

            val drawable: Drawable?
            if (pointArrowUp) {
                // The arrow points up when the anchor lies above the visible rows and down when it
                // lies below.
                drawable = context.resources.getDrawable(R.drawable.ic_arrow_up)
            } else {
                drawable = context.resources.getDrawable(R.drawable.ic_arrow_down)
            }

            if (isScrollAnchorToday) {
                scrollToButton.setText(R.string.jump_to_today)
            } else {
                scrollToButton.setText(R.string.jump_to_top)
            }
            scrollToButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            scrollToButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move_in_top))
        }
    }

    /**
     * Only the move-out animation runs here; the view's visibility is left as it is.
     */
    private fun hideScrollButton() {
        if (isButtonVisible) {
            isButtonVisible = false

            scrollToButton.clearAnimation()
            scrollToButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move_out_top))
        }
    }

    /**
     * The bar counts as visible only if it is shown and not in the middle of hiding, and the
     * method returns early when that already matches the request. Example: a show request during a
     * hide animation goes ahead, and the show path resets the flag.
     */
    private fun showGroupingFilter(shouldShowGroupingFilter: Boolean) {
        val isFilterByMonthVisible = filter_by_month_container.visibility == View.VISIBLE && !isGroupingFilterHiding
        if (isFilterByMonthVisible == shouldShowGroupingFilter) return

        // Clearing the hiding flag first makes any end callback from an interrupted hide return
        // early, so the bar is not set to GONE after reappearing.
        if (shouldShowGroupingFilter) {
            isGroupingFilterHiding = false
            filter_by_month_container.visibility = View.VISIBLE
            findViewById<SwitchMaterial>(R.id.button_toggle_grouping).isClickable = true
            filter_by_month_container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move_in_top))
        } else {
            filter_by_month_container.clearAnimation()
            isGroupingFilterHiding = true
            filter_by_month_container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move_out_top))
            // view.animation is the animation started on the line above, so the listener is
            // attached to this hide only.
            filter_by_month_container.animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    if (!isGroupingFilterHiding) return
                    isGroupingFilterHiding = false
                    // The switch stops taking clicks while the bar is gone and becomes clickable
                    // again on the show path.
                    findViewById<SwitchMaterial>(R.id.button_toggle_grouping).isClickable = false
                    filter_by_month_container.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }
    }

    /**
     * Binding after super means the presenter only talks to a view that is already in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bindView(this)
    }

    /**
     * Unbinding before super stops presenter calls before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        presenter.unbindView()
        super.onDetachedFromWindow()
    }

    /**
     * The live RealmResults go to the adapter, together with the home currency and the trip used
     * for formatting.
     */
    override fun setTransactions(homeCurrency: Currency, transactions: RealmResults<Transaction>, trip: Trip) {
        feedAdapter.updateFeed(homeCurrency, transactions, trip)
    }

    /**
     * Keyed by a Long per day; the adapter serves these totals to the header decoration.
     */
    override fun setHeaders(dailySpendings: Map<Long, DailyTotals>) {
        feedAdapter.updateHeaders(dailySpendings)
    }

    /**
     * The jump targets scrollPositionAnchor, so setScrollPositionAnchor has to be called first;
     * the button is hidden because the anchor will now be on screen.
     */
    override fun resetScrollPosition(smoothScroll: Boolean) {
        if (smoothScroll) {
            transactionsView.smoothScrollToPosition(scrollPositionAnchor)
        } else {
            transactionsView.scrollToPosition(scrollPositionAnchor)
        }
        hideScrollButton()
    }

    /**
     * A new Card is built on every call rather than kept in a field. Both buttons tell the
     * presenter first and then dismiss the card through its controller.
     */
    override fun showShareTripCard() {
        val generateShareCard: () -> Card = {
            val generateCardShare = {
                val shareTitle = context.getString(R.string.home_feed_card_share_trip_title)
                val shareType = Card.Type.SMALL_IMAGE
                val shareDescription = context.getString(R.string.home_feed_card_share_trip_description)
                val shareButton = context.getString(R.string.home_feed_card_share_trip_button_share)
                val shareButtonBackground = ContextCompat.getColor(context, R.color.colorPrimary)
                val shareButtonListener = object : Card.ButtonClickListener {
                    override fun onButtonClick(cardController: Card.CardController) {
                        presenter.onShareClicked()
                        cardController.dismiss()
                    }
                }
                val shareDismissButton = context.getString(R.string.home_feed_card_share_trip_button_dismiss)
                val shareDismissButtonBackground = ContextCompat.getColor(context, R.color.lightGrey)
                val dismissButtonListener = object : Card.ButtonClickListener {
                    override fun onButtonClick(cardController: Card.CardController) {
                        presenter.onShareTripCardDismissed()
                        cardController.dismiss()
                    }
                }
                val shareImage = R.drawable.illustration_share
                val shareImageBackground = ContextCompat.getColor(context, R.color.white)
                val shareTitleColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)
                val shareDescriptionColor = ContextCompat.getColor(context, R.color.textColorPrimaryInverse)

                Card(
                        title = shareTitle,
                        type = shareType,
                        description = shareDescription,
                        firstButtonCaption = shareButton,
                        firstButtonColor = shareButtonBackground,
                        firstButtonClickListener = shareButtonListener,
                        secondButtonCaption = shareDismissButton,
                        secondButtonColor = shareDismissButtonBackground,
                        secondButtonClickListener = dismissButtonListener,
                        imageResource = shareImage,
                        backgroundColor = shareImageBackground,
                        titleColor = shareTitleColor,
                        descriptionColor = shareDescriptionColor
                )
            }
            generateCardShare()
        }
        val shareCard = generateShareCard()
        feedAdapter.addCard(shareCard)
    }

    override fun startNewTripActivity() {
        NewTripActivity.start(context)
    }

    override fun startTransferActivity(uid: String) {
        TravelerTransferActivity.start(context, uid)
    }

    override fun startTransactionDetailsActivity(uid: String) {
        CreateTransactionActivity.start(context, uid)
    }

    /**
     * The cache is cleared before invalidating, so redrawn headers are rebuilt from new data and
     * not taken from cached ones.
     */
    override fun refreshListHeaders() {
        headerDecoration.clearHeaderCache()
        transactionsView.invalidateItemDecorations()
    }

    /**
     * Passes the instance kept from inflateLayout, the same one hideGetStartedCard removes.
     */
    override fun showGetStartedCard() {
        feedAdapter.addCard(cardGetStarted)
    }

    override fun hideGetStartedCard() {
        feedAdapter.removeCard(cardGetStarted)
    }

    override fun showConnectGoogleCard() {
        feedAdapter.addCard(cardConnectToGoogle)
    }

    override fun hideConnectGoogleCard() {
        feedAdapter.removeCard(cardConnectToGoogle)
    }

    /**
     * Two steps: request ReviewInfo, then launch the flow with it. The launch casts the view's
     * context to Activity, so the view must be hosted directly in an Activity. A failed request is
     * only logged.
     */
    override fun showRateTheAppDialog() {
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = request.result
                // The completion callback doesn't say whether a review was shown, so it only logs.
                val flow = manager.launchReviewFlow(context as Activity, reviewInfo)
                flow.addOnCompleteListener {
                    Timber.d("Requested app review")
                }
            } else {
                Timber.d("Failed to request app review ${request.exception}")
            }
        }
    }

    override fun showPurchaseMigrationInfoCard() {
        // Same kept instance that hidePurchaseMigrationInfoCard removes.
        feedAdapter.addCard(purchaseMigrationInfoCard)
    }

    override fun hidePurchaseMigrationInfoCard() {
        feedAdapter.removeCard(purchaseMigrationInfoCard)
    }

    override fun startConnectAccountActivity() {
        ConnectAccountActivity.start(context)
    }

    /**
     * Anchored to this view, shown for the long duration.
     */
    override fun showUnknownError() {
        Snackbar.make(this, context.getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show()
    }

    override fun showLoadingDialog() {
        // Indeterminate dialog with an empty title; the reference is kept so hideLoadingDialog can
        // dismiss it.
        progress = ProgressDialog.show(context, "", context.getString(R.string.share_trip_loading), true)
    }

    override fun hideLoadingDialog() {
        // Does nothing if no dialog was shown or it is already closed.
        if (progress != null && progress!!.isShowing()) {
            progress!!.dismiss()
        }
    }

    override fun startAddTravelerActivity() {
        AddTravelerActivity.start(context)
    }
}
