/*
 * Drives the trips screen: it loads the trip list, picks the normal or the archive layout, and
 * turns taps and invite results into repository calls and View commands. bindView stores the view
 * and, for a logged-in user, starts loadTrips. loadTrips asks PurchasesHelper about premium on the
 * IO scheduler, then on the UI scheduler chooses which trip stream to observe. All Rx
 * subscriptions go into one CompositeDisposable that unbindView clears. The view reference itself
 * is kept, and onTripShared and onInvalidInvite may replace it.
 */
package tech.drarivo.travelbudget.trips;

import android.util.Pair;

import com.annimon.stream.Stream;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import javax.inject.Inject;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.common.injection.application.UiScheduler;
import tech.drarivo.travelbudget.common.injection.view.PerView;
import tech.drarivo.travelbudget.images.DeleteImageWorker;
import tech.drarivo.travelbudget.model.Traveler;
import tech.drarivo.travelbudget.model.Trip;
import tech.drarivo.travelbudget.model.TripWithTransactions;
import tech.drarivo.travelbudget.model.User;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.sync.SyncApiService;

import timber.log.Timber;

@PerView
class TripsPresenter {

	/**
	 * Holds the running subscriptions; clear() disposes them but leaves the container usable for
	 * the next bindView.
	 */
	private final CompositeDisposable subscriptions = new CompositeDisposable();
	private final TripRepository tripRepository;
	private final UserRepository userRepository;
	private final TravelerRepository travelerRepository;
	private final UserSession userSession;
	private final Analytics analytics;
	private final TransactionRepository transactionRepository;
	private final SyncApiService syncApiService;
	private final PurchasesHelper purchasesHelper;
	private final Scheduler uiScheduler;
	private final Scheduler ioScheduler;
	private View view;
	/**
	 * The current trip-list subscription, kept separately so that loadTrips can dispose the
	 * previous one before starting another.
	 */
	private Disposable tripsSubscription;

	@Inject
	TripsPresenter(
		TripRepository tripRepository,
		UserRepository userRepository,
		TravelerRepository travelerRepository,
		UserSession userSession,
		Analytics analytics,
		TransactionRepository transactionRepository,
		SyncApiService syncApiService,
		PurchasesHelper purchasesHelper,
		@UiScheduler Scheduler uiScheduler,
		@IoScheduler Scheduler ioScheduler) {
		this.tripRepository = tripRepository;
		this.userRepository = userRepository;
		this.travelerRepository = travelerRepository;
		this.userSession = userSession;
		this.analytics = analytics;
		this.transactionRepository = transactionRepository;
		this.syncApiService = syncApiService;
		this.purchasesHelper = purchasesHelper;
		this.uiScheduler = uiScheduler;
		this.ioScheduler = ioScheduler;
	}

	void bindView(View view) {
		this.view = view;
		// For a logged-out user no trips are loaded, though the view is still stored.
		if (!userSession.isLoggedIn()) return;
		loadTrips();
	}

	/**
	 * True only for users without premium whose user record has the archive enabled; the user is
	 * looked up synchronously.
	 */
	private boolean shouldSeeArchive(boolean hasPremium) {
		User user = userRepository.getUserByIdSync(userSession.getCurrentUserId());
		return !hasPremium && user.isTripsArchiveEnabled();
	}

	private void loadTrips() {
		// Stops an earlier trip stream from still updating the view when loadTrips runs again, for
		// example from onTripShared.
		if (tripsSubscription != null) {
			tripsSubscription.dispose();
		}
		tripsSubscription = purchasesHelper.hasPremiumAccess(ioScheduler)
										   .observeOn(uiScheduler)
										   .flatMapObservable(hasPremium -> {
											   // The archive decision is paired with every emitted
											   // list so that the subscriber knows which layout to
											   // show.
											   boolean seeArchive = shouldSeeArchive(hasPremium);
											   if (seeArchive) {
												   return tripRepository.getTripsInArchiveSortOrder(userSession.getCurrentUserId()).map(trips -> new Pair<>(seeArchive, trips));
											   }
											   else {
												   return tripRepository.getAllTripsWithTransactions().map(trips -> new Pair<>(seeArchive, trips));
											   }

										   })
										   .subscribe(v -> {
											   boolean shouldSeeArchive = v.first;
											   List<TripWithTransactions> trips = v.second;
											   if (shouldSeeArchive) {
												   view.showTripsArchive();
												   // More than one owned trip in archive mode selects
												   // the archive premium message, otherwise the
												   // unlimited-trips one. For example, two owned trips
												   // and one shared trip count 2, which gives
												   // showPremiumMessageArchive.
												   if (Stream.of(trips)
															 .filter(t -> t.getTrip().isOwnedBy(userSession.getCurrentUserId()))
															 .count() > 1) {
													   view.showPremiumMessageArchive();
												   }
												   else {
													   view.showPremiumMessageUnlimitedTrips();
												   }
											   }
											   else {
												   view.hideTripsArchive();
											   }
											   view.setTrips(trips);
										   }, throwable -> {
											   Timber.e(throwable);
											   view.showUnknownError();
										   });
		subscriptions.add(tripsSubscription);
	}

	void unbindView() {
		subscriptions.clear();
	}

	/**
	 * A usable row makes the trip active and returns to the feed, while a greyed row asks for
	 * premium instead.
	 */
	void onTripClicked(Trip trip, boolean isSelectedTripsListItem) {
		if (isSelectedTripsListItem) {
			tripRepository.markAsActive(trip.getUid(), userSession.getCurrentUserId());
			view.navigateBackToFeed();
		}
		else {
			view.showPremiumRequiredDialog();
		}
	}

	void onAddTripClicked() {
		view.startNewTripActivity();
	}

	/**
	 * Accepting an invite marks the share card as seen and tracks the accept. It then adds and
	 * syncs the access id in the background while waiting for the trip to appear locally.
	 */
	void onTripShared(View view, String accessId, String sharingUserId, String tripUid) {
		this.view = view;
		userRepository.setHasSeenShareTripCard(userSession.getCurrentUserId());
		analytics.trackAcceptedInvite(sharingUserId, tripUid);
		Disposable disposable = userSession.addAccessIdAndSync(accessId, userSession.getCurrentUserId())
										   .subscribeOn(ioScheduler)
										   .observeOn(uiScheduler)
										   .subscribe(() -> { }, throwable -> {
											   Timber.e(throwable);
											   view.showUnknownError();
										   });
		subscriptions.add(disposable);
		// Takes only the trip's first emission. The loading dialog covers the wait and is hidden
		// on that first item or on error.
		disposable = tripRepository.getTripById(tripUid)
								   .doOnSubscribe(d -> view.showLoadingDialog())
								   .doOnNext(t -> view.hideLoadingDialog())
								   .firstOrError()
								   .subscribe(trip -> {
									   // Once the trip exists, the list is reloaded, the trip made
									   // active and the current user added as a traveler, before
									   // the dialog names the sharer's email and the trip.
									   Traveler sharingTraveler = travelerRepository.getTravelerByUserIdSync(sharingUserId);
									   loadTrips();
									   tripRepository.markAsActive(tripUid, userSession.getCurrentUserId());
									   tripRepository.addTravelerToTrip(userSession.getCurrentUserId(), tripUid);
									   view.showTripsSharedDialog(sharingTraveler.getEmail(), trip.getName());
								   }, throwable -> {
									   view.hideLoadingDialog();
									   Timber.e(throwable);
									   view.showUnknownError();
								   });

		subscriptions.add(disposable);
	}


	void onEditTripClicked(String tripUid) {
		view.openEditTripActivity(tripUid);
	}

	void onDeleteTripClicked(String tripUid) {
		// Nothing is deleted until the user confirms in the dialog.
		view.showConfirmDeleteTripDialog(() -> {
			Trip trip = tripRepository.getTripSync(tripUid);
			// An owned trip is deleted with its transactions through the normal repository calls,
			// and a non-null image URL is scheduled for removal. A shared trip only loses this
			// user's access.
			if (trip.isOwnedBy(userSession.getCurrentUserId())) {
				transactionRepository.deleteAllByTrip(tripUid);
				tripRepository.delete(tripUid, userSession.getCurrentUserId());
				if (trip.getImageUrl() != null) {
					new DeleteImageWorker.DefaultScheduler().schedule(userSession.getCurrentUserId(), trip.getImageUrl());
				}
			}
			else {
				// Local copies are removed without sync only after the server call completes. On
				// failure nothing local changes and the sharing error is shown.
				Disposable disposable = syncApiService.deleteAccessId(userSession.getCurrentUserId(), trip.getAccessId())
													  .subscribeOn(ioScheduler)
													  .observeOn(uiScheduler)
													  .doOnSubscribe(d -> view.showLoadingDialog())
													  .doOnTerminate(() -> view.hideLoadingDialog())
													  .subscribe(() -> {
														  tripRepository.deleteWithoutSync(tripUid, userSession.getCurrentUserId());
														  transactionRepository.deleteAllByTripWithoutSync(tripUid);
													  }, throwable -> view.showDeletingSharedTripError());
				subscriptions.add(disposable);
			}
		});
	}

	/**
	 * Unlike onTripClicked, this neither checks usability nor navigates.
	 */
	void onActivateTripClicked(String tripUid) {
		tripRepository.markAsActive(tripUid, userSession.getCurrentUserId());
	}

	/**
	 * Replaces the stored view before showing the error, as onTripShared does.
	 */
	public void onInvalidInvite(View view) {
		this.view = view;
		this.view.showOutdatedInviteError();
	}

	public interface OnConfirmDeleteTripListener {
		void onConfirmDeleteTripClicked();
	}

	/**
	 * Implemented by the screen bound to this presenter; it is called from tap handlers and from
	 * Rx callbacks.
	 */
	interface View {
		void showSharingTimeoutError();
		void showPremiumMessageArchive();
		void showPremiumMessageUnlimitedTrips();
		void setTrips(List<TripWithTransactions> trips);
		void startNewTripActivity();
		void openEditTripActivity(String tripUid);
		void navigateBackToFeed();
		void showLoadingDialog();
		void hideLoadingDialog();
		void showTripsArchive();
		void hideTripsArchive();
		void showTripsSharedDialog(String sharedByEmail, String tripName);
		void showUnknownError();
		void showDeletingSharedTripError();
		void showConfirmDeleteTripDialog(OnConfirmDeleteTripListener onConfirmDeleteTripListener);
		void showOutdatedInviteError();
		void showPremiumRequiredDialog();
	}

}
