/*
 * Reads and writes Traveler records in the default Realm. Each method opens its own Realm instance
 * from RealmInstanceManager and closes it when it is done. The synchronous lookups copy the result
 * out of Realm before closing, so the returned object can still be read. The Completable writers
 * do their change in one transaction inside fromAction, so nothing runs until they are subscribed.
 * Travelers are looked up by either their userId or their uid field.
 */
package tech.drarivo.travelbudget.repositories;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.UUID;

import javax.inject.Inject;

import tech.drarivo.travelbudget.model.Traveler;
import tech.drarivo.travelbudget.model.Trip;
import tech.drarivo.travelbudget.model.User;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmUtils;

public class TravelerRepository {

    private final RealmInstanceManager realmInstanceManager;
    private final RealmUtils realmUtils;

    @Inject
    public TravelerRepository(RealmInstanceManager realmInstanceManager, RealmUtils realmUtils) {
        this.realmInstanceManager = realmInstanceManager;
        this.realmUtils = realmUtils;
    }

    /**
     * Emits the first traveler with this userId once the live results are loaded and not empty;
     * empty results are filtered out, so the Single waits for a later change instead of failing.
     * doFinally closes the Realm after success, error or disposal.
     */
    public Single<Traveler> getTravelerById(String userId) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        return realm.where(Traveler.class)
                .equalTo("userId", userId)
                .findAll()
                .asFlowable()
                .filter(RealmResults::isLoaded)
                .filter(travelers -> !travelers.isEmpty())
                .map(travelers -> travelers.first())
                .firstOrError()
                .doFinally(realm::close);
    }

    public Traveler getTravelerByUserIdSync(String userId) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        Traveler realmTraveler = realm.where(Traveler.class)
                .equalTo("userId", userId)
                .findFirst();

        // Returns null when no traveler has this userId, and the Realm is closed on both paths.
        if (realmTraveler == null) {
            realm.close();
            return null;
        }
        // Copying detaches the object from Realm so it can still be read after close().
        Traveler traveler = realm.copyFromRealm(realmTraveler);
        realm.close();
        return traveler;
    }

    public Traveler getTravelerByTravelerIdSync(String travelerId) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        Traveler realmTraveler = realm.where(Traveler.class)
                .equalTo("uid", travelerId)
                .findFirst();

        if (realmTraveler == null) {
            realm.close();
            return null;
        }
        Traveler traveler = realm.copyFromRealm(realmTraveler);
        realm.close();
        return traveler;
    }

    /**
     * Looks up by the uid field through RealmUtils rather than opening a Realm here.
     */
    public Traveler getTravelerByIdSync(String travelerUid) {
        return realmUtils.readSyncByField(Traveler.class, "uid", travelerUid);
    }

    public Completable createTravelerForUser(String userId, String email) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            // executeTransaction commits when the lambda returns and cancels the transaction if it
            // throws.
            realm.executeTransaction((transactionRealm) -> {
                final User user = transactionRealm.where(User.class).equalTo("uid", userId).findFirst();
                // A traveler is only created when the user has none, so repeated calls add no
                // duplicate; the new one is built from userId, a random UUID and the email.
                if (user.getTraveler() == null) {
                    user.setTraveler(transactionRealm.copyToRealm(
                            new Traveler(userId, UUID.randomUUID().toString(), email, null)
                    ));
                }
            });
            realm.close();
        });
    }

    public Completable updateTravelerEmail(String userId, String email) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            realm.executeTransaction((transactionRealm) -> {
                final Traveler traveler = transactionRealm.where(Traveler.class).equalTo("userId", userId).findFirst();
                // Changed inside the transaction, so the new email is committed when the lambda
                // returns.
                traveler.setEmail(email);
            });
            realm.close();
        });
    }

    public Completable updateTraveler(String travelerUid, String userName) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            realm.executeTransaction((transactionRealm) -> {
                final Traveler traveler = transactionRealm.where(Traveler.class).equalTo("uid", travelerUid).findFirst();
                traveler.setUserName(userName);
            });
            realm.close();
        });
    }

    public Completable createTraveler(String userName, String tripUid) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            realm.executeTransaction((transactionRealm) -> {
                final Trip trip = transactionRealm.where(Trip.class).equalTo("uid", tripUid).findFirst();
                // Travelers added to a trip this way get the same random UUID as both of their
                // first two constructor arguments and a null email.
                final String travelerId = UUID.randomUUID().toString();
                trip.addTraveler(transactionRealm.copyToRealm(
                        new Traveler(travelerId, travelerId, null, userName)
                ));
            });
            realm.close();
        });
    }

    public Completable deleteTraveler(String userId) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            realm.executeTransaction((transactionRealm) -> {
                // Removes the traveler matched by userId, not by uid.
                final Traveler traveler = transactionRealm.where(Traveler.class).equalTo("userId", userId).findFirst();
                traveler.deleteFromRealm();
            });
            realm.close();
        });
    }

}
