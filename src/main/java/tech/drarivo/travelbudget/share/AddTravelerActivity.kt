/*
 * Shows the screen for adding travelers to the active trip, acting as the presenter's View and
 * only switching widgets when the presenter tells it to. onCreate sets up the toolbar, the
 * traveler list and two sets of controls, and binds the presenter last. The inline invite and
 * add-locally buttons and the floating action menu items trigger the same two presenter actions.
 * Expanding the floating menu fades in a tappable overlay and collapsing it fades the overlay out.
 * onDestroy unbinds the presenter so pending work stops with the screen.
 */
package tech.drarivo.travelbudget.share

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.google.android.material.snackbar.Snackbar

import io.realm.RealmList

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_add_traveler.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.utils.IntentUtils
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.model.Traveler

class AddTravelerActivity : BaseActivity(), AddTravelerPresenter.View {

    @Inject lateinit var presenter: AddTravelerPresenter
    private var progress: ProgressDialog? = null

    /**
     * Created once per activity and attached to the list in onCreate; setTravelers later pushes
     * each trip update into it.
     */
    private val travelersAdapter = TravelersAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_traveler)
        // Injection must happen before any line below touches presenter; the layout is set first
        // so the synthetic view references resolve.
        component.inject(this)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        travelers.layoutManager = LinearLayoutManager(this)
        travelers.adapter = travelersAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        travelers.addItemDecoration(dividerItemDecoration)

        // These inline buttons and the floating menu items below call the same presenter actions;
        // the presenter shows the buttons or the menu, never both.
        invite.setOnClickListener { presenter.onInviteClicked() }
        add_locally.setOnClickListener { presenter.onAddLocallyClicked() }

        // The overlay follows the menu state, so every way of collapsing the menu also hides the
        // overlay.
        add_traveler_menu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuExpanded() = showOverlay()
            override fun onMenuCollapsed() = hideOverlay()
        })
        // Collapsing first hides the overlay before the presenter may open a dialog or another
        // screen.
        add_traveler_menu_invite.setOnClickListener {
            add_traveler_menu.collapse()
            presenter.onInviteClicked()
        }
        add_traveler_menu_add_locally.setOnClickListener {
            add_traveler_menu.collapse()
            presenter.onAddLocallyClicked()
        }

        // Binding comes last so the presenter's first show and hide calls find every view already
        // set up.
        presenter.bindView(this)
    }

    private fun showOverlay() {
        overlay.visibility = View.VISIBLE;
        overlay.alpha = 0f;
        overlay.clearAnimation()
        // The fade starts from alpha 0; setListener(null) removes the end listener that
        // hideOverlay left on the same animator, which would otherwise set the overlay to GONE
        // after this fade-in.
        overlay.animate()
                .alpha(1f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)
                .start()
        // Tapping the overlay collapses the menu, which fires onMenuCollapsed and so hideOverlay.
        overlay.setOnClickListener { add_traveler_menu.collapse() }
    }

    private fun hideOverlay() {
        overlay.alpha = 1f;
        overlay.clearAnimation()
        // The overlay is set to GONE only when the fade-out ends, so it stays visible while it
        // fades.
        overlay.animate()
                .alpha(0f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        overlay.visibility = View.GONE
                    }
                }).start()
        // Dropping the listener means taps on the fading overlay no longer collapse the menu
        // again.
        overlay.setOnClickListener(null)
    }

    override fun onDestroy() {
        // Unbinding before super clears the presenter's subscriptions, so a pending invite can't
        // call back into a destroyed activity.
        presenter.unbindView()

        super.onDestroy()
    }

    override fun share(shareUrl: String) {
        startActivity(IntentUtils.buildShareIntent(this, shareUrl))
    }

    override fun showLoadingDialog() {
        // Indeterminate dialog with an empty title; the reference is kept so hideLoadingDialog can
        // dismiss it.
        progress = ProgressDialog.show(this, "", getString(R.string.share_trip_loading), true)
    }

    override fun hideLoadingDialog() {
        // progress is null if no dialog was ever shown, and dismiss only runs while it is still
        // showing.
        progress?.apply { if (isShowing) dismiss() }
    }

    override fun startFeatureUpsellActivity() {
        FeatureUpsellActivity.start(this, FeatureUpsellActivity.Feature.SHARE)
    }

    override fun showSharingTimeoutError() {
        // Anchored to the root content view, so it works whichever widgets are visible.
        Snackbar.make(findViewById(android.R.id.content), R.string.trips_shared_timed_out, Snackbar.LENGTH_LONG).show()
    }

    override fun showUnknownError() {
        Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_LONG).show()
    }

    override fun startEditTravelerActivity() {
        EditTravelerActivity.start(this, null)
    }

    override fun showButtons() {
        invite.visibility = View.VISIBLE
        add_locally.visibility = View.VISIBLE
    }

    override fun hideButtons() {
        invite.visibility = View.GONE
        add_locally.visibility = View.GONE
    }

    override fun showTravelers() {
        travelers.visibility = View.VISIBLE
        add_traveler_menu.visibility = View.VISIBLE
    }

    override fun hideTravelers() {
        travelers.visibility = View.GONE
        add_traveler_menu.visibility = View.GONE
    }

    override fun showFeatureBenefits() {
        description_1.visibility = View.VISIBLE
    }

    override fun hideFeatureBenefits() {
        description_1.visibility = View.GONE
    }

    override fun setTravelers(travelers: RealmList<Traveler>) {
        travelersAdapter.setTravelers(travelers)
    }

    companion object {

        fun start(context: Context) {
            // Starts this screen with an explicit intent from any context.
            context.apply { startActivity(Intent(this, AddTravelerActivity::class.java)) }
        }
    }

}
