/*
 * Shows or hides a view depending on whether the logged-in user has an active trip. bindView reads
 * the current user id from the session and subscribes to the repository's hasActiveTrip stream.
 * Each emitted value calls showAll or hideAll. The subscription is held in a CompositeDisposable
 * until unbindView clears it, so calls are expected in bindView then unbindView pairs.
 */
package tech.drarivo.travelbudget.toolbar.metrics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.TripRepository;

public class MetricsPresenter {

    private final TripRepository tripRepository;
    private final UserSession userSession;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Inject
    MetricsPresenter(TripRepository tripRepository, UserSession userSession) {
        this.tripRepository = tripRepository;
        this.userSession = userSession;
    }

    void bindView(View view) {
        // For a logged-out user nothing is subscribed, so the view keeps whatever visibility it
        // already had.
        if (!userSession.isLoggedIn()) return;

        String currentUserId = userSession.getCurrentUserId();
        Disposable disposable = tripRepository.hasActiveTrip(currentUserId)
                .subscribe(hasActive -> {
                    if (hasActive) {
                        view.showAll();
                    } else {
                        view.hideAll();
                    }
                });

        subscriptions.add(disposable);
    }

    public void unbindView() {
        // clear disposes every held subscription but leaves the composite usable, so a later
        // bindView can add a new one. dispose would instead make any later add dispose it at once.
        subscriptions.clear();
    }

    interface View {
        void hideAll();
        void showAll();
    }

}
