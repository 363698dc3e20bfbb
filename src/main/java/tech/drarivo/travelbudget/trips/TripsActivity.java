/*
 * Lists the user's trips and hands every user action to TripsPresenter, which drives the screen
 * back through the TripsPresenter.View methods implemented here. onCreate injects dependencies,
 * builds the RecyclerView with a TripsAdapter and a HeaderDecoration, and wires adapter and
 * add-button clicks to the presenter. It then either handles a trip-share invite from the
 * launching Intent or binds the view. The adapter and the header decoration work together: each
 * time the list contents or archive mode change, the header cache is cleared and decorations
 * invalidated. The progress field keeps the loading dialog so it can be dismissed later, including
 * from onDestroy.
 */
package tech.drarivo.travelbudget.trips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding.view.RxView;

import java.util.List;

import javax.inject.Inject;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.adapters.HeaderDecoration;
import tech.drarivo.travelbudget.common.dialogs.ConfirmationDialogFragment;
import tech.drarivo.travelbudget.main.MainActivity;
import tech.drarivo.travelbudget.model.TripWithTransactions;
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity;
import tech.drarivo.travelbudget.trip.NewTripActivity;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public class TripsActivity extends BaseActivity implements TripsPresenter.View {
    @Inject
    TripsPresenter presenter;

    @Inject
    UserSession userSession;

    @Inject
    MoneyFormatter moneyFormatter;

    private RecyclerView tripsView;
    private TripsAdapter tripsAdapter;
    private Button premiumButton;
    private TextView premiumMessageView;
    private ViewGroup premiumOverlay;
    private FloatingActionButton addTripButton;
    private HeaderDecoration tripsHeaderDecoration;
    private ProgressDialog progress;

    public static void start(Activity context) {
        context.startActivity(TripsActivity.createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TripsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        // Injection has to run before the adapter is built below, because TripsAdapter takes the
        // injected moneyFormatter and userSession and every listener calls the injected presenter.
        getComponent().inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.new_task_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set just above; the up arrow it shows is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                tripsView = (RecyclerView) findViewById(R.id.trips);
                tripsView.setLayoutManager(new LinearLayoutManager(this));

                tripsAdapter = new TripsAdapter(moneyFormatter, userSession);
                // The decoration reads from the same adapter that backs the list, so its cached
                // headers go stale whenever the adapter's data changes.
                tripsHeaderDecoration = new HeaderDecoration(tripsAdapter);
                tripsHeaderDecoration.clearHeaderCache();
                tripsView.addItemDecoration(tripsHeaderDecoration);
                tripsView.setAdapter(tripsAdapter);
                // The adapter only reports clicks; what each click does is decided by the
                // presenter.
                tripsAdapter.setOnTripClickListener((trip, isSelectedTripsListItem) -> presenter.onTripClicked(trip, isSelectedTripsListItem));
                tripsAdapter.setOnEditTripClickListener((tripId)-> presenter.onEditTripClicked(tripId));
                tripsAdapter.setOnDeleteTripClickListener((tripId)-> presenter.onDeleteTripClicked(tripId));
                tripsAdapter.setOnActivateTripClickListener((tripId)-> presenter.onActivateTripClicked(tripId));

                addTripButton = (FloatingActionButton) findViewById(R.id.fab_add_trip);
                RxView.clicks(addTripButton).subscribe(v -> presenter.onAddTripClicked());

                premiumButton = (Button) findViewById(R.id.premium_button);
                premiumOverlay = (ViewGroup) findViewById(R.id.premium_overlay);
                premiumMessageView = (TextView) findViewById(R.id.premium_message);

        Intent intent = getIntent();
        // A launch flagged as a deep link carries a trip-share invite; presenter.bindView runs
        // only in the else branch, on a normal launch.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // Received share
            String accessId = "accessId";
            String userId = "userId";
            String tripId = "tripId";
            Bundle extras = intent.getExtras();

            // All three extras must be present and non-null; a missing bundle or any absent key
            // sends the launch to onInvalidInvite instead.
            if (extras != null && extras.getString(accessId) != null && extras.getString(userId) != null && extras.getString(tripId) != null) {
                accessId = extras.getString(accessId);
                userId = extras.getString(userId);
                tripId = extras.getString(tripId);
                presenter.onTripShared(this, accessId, userId, tripId);
            } else {
                presenter.onInvalidInvite(this);
            }

        } else {
                presenter.bindView(this);
        }
    }

    @Override
    public void onDestroy() {
            // A progress dialog still showing is dismissed before the activity goes away, so its
            // window is not leaked; the presenter is then unbound so it stops calling back into
            // this view.
            hideLoadingDialog();
            presenter.unbindView();
        super.onDestroy();
    }

    @Override
    public void setTrips(List<TripWithTransactions> trips) {
            // After the list is replaced, the header cache is cleared and decorations invalidated,
            // so headers computed for the old list are not reused.
            tripsAdapter.setTrips(trips);
            tripsHeaderDecoration.clearHeaderCache();
            tripsView.invalidateItemDecorations();
    }

    @Override
    public void showTripsArchive() {
            // Archive mode changes the adapter contents, so it follows the same
            // clear-and-invalidate step as setTrips, then shows the premium overlay, whose button
            // opens the subscriptions screen.
            tripsAdapter.setShowTripArchive(true);
            tripsHeaderDecoration.clearHeaderCache();
            tripsView.invalidateItemDecorations();
            premiumOverlay.setVisibility(View.VISIBLE);
            premiumButton.setOnClickListener(view -> PremiumSubscriptionsActivity.Companion.start(this));
    }

    @Override
    public void hideTripsArchive() {
            // Reverses showTripsArchive: the adapter leaves archive mode, headers are recomputed
            // and the overlay is removed from layout.
            tripsAdapter.setShowTripArchive(false);
            tripsHeaderDecoration.clearHeaderCache();
            tripsView.invalidateItemDecorations();
            premiumOverlay.setVisibility(View.GONE);
    }

    @Override
    public void showPremiumMessageArchive() {
            // Only the overlay text differs between the archive and unlimited-trips variants;
            // showTripsArchive and hideTripsArchive control whether it is visible.
            premiumMessageView.setText(R.string.trips_archive_upgrade_message_archive);
    }

    @Override
    public void showPremiumMessageUnlimitedTrips() {
            premiumMessageView.setText(R.string.trips_archive_upgrade_message_unlimited_trips);
    }

    @Override
    public void showPremiumRequiredDialog() {
        // OK only dismisses the dialog; Learn more opens the subscriptions screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.trips_archive_inactive_explanation))
                .setPositiveButton(R.string.common_ok, (dialog, id) -> {
                    // Dismiss
                    dialog.dismiss();
                }).setNegativeButton(R.string.common_learn_more, (dialog, id) -> {
            PremiumSubscriptionsActivity.Companion.start(this);
        });
        builder.create().show();
    }

    @Override
    public void startNewTripActivity() {
        NewTripActivity.Companion.start(this);
    }

    @Override
    public void navigateBackToFeed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and removes the
        // activities above it; finish() closes this screen as well.
        Intent intent = MainActivity.createIntent(this);
        // We want to clear the backstack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoadingDialog() {
        // Shows an indeterminate dialog with an empty title. The reference is stored so
        // hideLoadingDialog can dismiss it; a second call overwrites the reference to the first
        // dialog.
        progress = ProgressDialog.show(this, "", getString(R.string.trips_loading_shared_trip), true);
    }

    @Override
    public void hideLoadingDialog() {
        // Does nothing when no dialog was shown or it is already dismissed, which lets onDestroy
        // call this without checking.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow returns to the feed with a cleared back stack instead of using the
            // default up navigation.
            case android.R.id.home:
                navigateBackToFeed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showTripsSharedDialog(String sharedBy, String tripName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.trips_shared_success, sharedBy, tripName))
                .setPositiveButton(R.string.trips_shared_success_dismiss, (dialog, id) -> {
                    // Dismiss
                    dialog.dismiss();
                });
        builder.create().show();
    }

    @Override
    public void showSharingTimeoutError() {
        // Snackbars are attached to the window's content root, so the layout needs no dedicated
        // container for them.
        Snackbar.make(findViewById(android.R.id.content), R.string.trips_shared_timed_out, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showDeletingSharedTripError() {
        Snackbar.make(findViewById(android.R.id.content), R.string.trips_cant_delete_shared_while_offline, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void openEditTripActivity(String tripId) {
        NewTripActivity.Companion.start(this, tripId);
    }

    @Override
    public void showConfirmDeleteTripDialog(TripsPresenter.OnConfirmDeleteTripListener listener) {
        // The listener runs only when the confirm button is pressed; the class simple name is used
        // as the fragment tag.
        ConfirmationDialogFragment.newInstance(
                getString(R.string.trips_confirm_delete_trip),
                getString(R.string.trips_confirm_delete_trip_confirm),
                getString(R.string.trips_confirm_delete_trip_cancel),
                listener::onConfirmDeleteTripClicked
        ).show(getSupportFragmentManager(), ConfirmationDialogFragment.class.getSimpleName());
    }

    @Override
    public void showOutdatedInviteError() {
        // With a null click listener, pressing OK just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.trips_shared_invalid_invite)
                .setPositiveButton(R.string.trips_shared_invalid_invite_ok, null)
                .create().show();
    }

    @Override
    public void showUnknownError() {
        // This generic message is the fallback when the presenter reports a failure that has no
        // specific message of its own.
        Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_LONG).show();
    }
}
