/*
 * Reads and writes the stored User records, and the user's default Category, in the default Realm.
 * Each method opens its own instance from RealmInstanceManager and closes it when done. The
 * Flowable and Maybe methods open the instance only on subscription, through defer, and close it
 * in doFinally. Objects handed out are detached copies made with copyFromRealm, except those from
 * getUser(uid), which are live Realm objects.
 */
package tech.drarivo.travelbudget.repositories;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import tech.drarivo.travelbudget.common.injection.application.ForHashing;
import tech.drarivo.travelbudget.model.Category;
import tech.drarivo.travelbudget.model.User;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.util.MD5Kt;

/**
 * The UserRepository handles master data about our users.
 * For most operations a realm instance is opened,
 * the operation is carried out, and the realm instance is closed.
 */
public class UserRepository {
    private final RealmInstanceManager realmInstanceManager;
    /**
     * Only getMD5 uses this ForHashing Gson, so its serialisation settings determine the hash.
     */
    private final Gson gson;

    @Inject
    UserRepository(final RealmInstanceManager realmInstanceManager,
                   @ForHashing Gson gson) {
        this.realmInstanceManager = realmInstanceManager;
        this.gson = gson;
    }

    public String getMD5() {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        // Sorting by uid fixes the order of users in the JSON, so an unchanged set of users hashes
        // the same however Realm returns them. Copying first gives Gson plain objects to
        // serialise.
        List<User> users = realm.copyFromRealm(realm.where(User.class).sort("uid", Sort.ASCENDING).findAll());
        String md5 = MD5Kt.md5(gson.toJson(users));
        realm.close();
        return md5;
    }

    public Completable createUser(String uid, String email, int currenciesVersion) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            realm.executeTransaction(r -> {
                User user = r.where(User.class).equalTo("uid", uid).findFirst();
                // A user that already exists with this uid is left as it is, so calling createUser
                // again does not reset its flags or currenciesVersion. Only a new record gets
                // these defaults and the Android sign-up platform.
                if (user == null) {
                    r.copyToRealmOrUpdate(new User(
                            uid,
                            email,
                            null,
                            null,
                            false,
                            false,
                            true,
                            null,
                            false,
                            false,
                            false,
                            null,
                            null,
                            currenciesVersion,
                            User.SignUpPlatform.ANDROID.getRaw(),
                            false,
                            1,
                            null
                    ));
                }
            });
            realm.close();
        });
    }

    public Completable updateUserEmail(String uid, String email) {
        return Completable.fromAction(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            realm.executeTransaction(r -> {
                User user = r.where(User.class).equalTo("uid", uid).findFirst();
                // The email is set on both the User and its Traveler in one transaction, so the
                // two values change together. The user must already exist.
                user.setEmail(email);
                user.getTraveler().setEmail(email);
            });
            realm.close();
        });
    }

    public Category getDefaultCategory() {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        User user = realm.where(User.class).findFirst();
        // The user's own default category is used when it is set; otherwise the first stored
        // Category is used. The copy is taken before close because managed objects become unusable
        // once their Realm closes.
        Category category = realm.copyFromRealm(user.getDefaultCategory() != null ?
                user.getDefaultCategory() :
                realm.where(Category.class).findFirst());
        realm.close();
        return category;
    }

    public void setDefaultCategory(Category category) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        // The category is looked up again by uid because the async transaction works on its own
        // Realm instance. The calling instance is closed in both the success and the error
        // callback.
        realm.executeTransactionAsync(r -> r.where(User.class).findFirst()
                .setDefaultCategory(r.where(Category.class).equalTo("uid", category.getUid()).findFirst()),
                () -> realm.close(), error -> realm.close());
    }

    public Flowable<User> getUser(String uid) {
        return Flowable.defer(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            // Loading and empty results are filtered out, so nothing is emitted until a user with
            // this uid exists. The items emitted are managed objects, valid only while this
            // subscription keeps the instance open.
            return realm.where(User.class).equalTo("uid", uid)
                    .findAll()
                    .asFlowable()
                    .filter(RealmResults::isLoaded)
                    .filter(r -> !r.isEmpty())
                    .map(r -> r.first())
                    .doFinally(() -> realm.close());
        });
    }

    public Flowable<User> getUserById(String uid) {
        return Flowable.defer(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            // Each match is copied, and take(1) ends the stream after the first one; that runs
            // doFinally, which closes the instance.
            return realm.where(User.class).equalTo("uid", uid)
                    .findAll()
                    .asFlowable()
                    .filter(RealmResults::isLoaded)
                    .filter(r -> !r.isEmpty())
                    .map(r -> r.first())
                    .map(realm::copyFromRealm)
                    .take(1)
                    .doFinally(() -> realm.close());
        });
    }

    public Flowable<User> getUserUpdatesById(String uid) {
        return Flowable.defer(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            // There is no take here, so a fresh copy is emitted on each change to the matching
            // user until the subscription is disposed.
            return realm.where(User.class).equalTo("uid", uid)
                    .findAll()
                    .asFlowable()
                    .filter(RealmResults::isLoaded)
                    .filter(r -> !r.isEmpty())
                    .map(r -> r.first())
                    .map(realm::copyFromRealm)
                    .doFinally(() -> realm.close());
        });
    }

    public User getUserSync() {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        User user = realm.where(User.class).findFirst();
        // With no stored user the result is null, and the instance is closed on both paths.
        if (user == null) {
            realm.close();
            return null;
        }
        User copiedUser = realm.copyFromRealm(user);
        realm.close();
        return copiedUser;
    }

    public Maybe<User> getUser() {
        return Maybe.defer(() -> {
            Realm realm = realmInstanceManager.getDefaultRealmInstance();
            // No uid filter is applied, so the first User is taken. take(1) cancels the upstream
            // after the first copy, which triggers doFinally and closes the instance.
            return realm.where(User.class).findAll()
                    .asFlowable()
                    .filter(RealmResults::isLoaded)
                    .filter(r -> !r.isEmpty())
                    .map(r -> r.first())
                    .map(realm::copyFromRealm)
                    .doFinally(() -> realm.close())
                    .take(1)
                    .firstElement();
        });
    }

    public User getUserByIdSync(String uid) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        // refresh moves this instance to the latest committed state, so the query sees writes made
        // on other threads just before the call.
        realm.refresh();
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();
        if (user == null) {
            realm.close();
            return null;
        }
        User copiedUser = realm.copyFromRealm(user);
        realm.close();
        return copiedUser;
    }

    public void setHasSeenShareTripCard(String uid) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        // This is a blocking transaction, so the flag is stored by the time the method returns; a
        // user with this uid must exist.
        realm.executeTransaction(r -> {
            User user = r.where(User.class).equalTo("uid", uid).findFirst();
            user.setDontShowShareTripCard(true);
        });
        realm.close();
    }

    public void setEnableLocation(String uid, boolean useLocation) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        // The write runs asynchronously, so the method can return before the value is stored.
        realm.executeTransactionAsync(r -> {
            User user = r.where(User.class).equalTo("uid", uid).findFirst();
            user.setUseLocation(useLocation);
        });
        realm.close();
    }

    public void setHasLastSeenUpsellDialog(String uid, Date date) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        realm.executeTransactionAsync(r -> {
            User user = r.where(User.class).equalTo("uid", uid).findFirst();
            user.setHasLastSeenUpsellDialog(date);
        });
        realm.close();
    }

    public void setHasMigratedPurchases(String uid, boolean hasMigratedPurchases) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        realm.executeTransaction(r -> {
            User user = r.where(User.class).equalTo("uid", uid).findFirst();
            user.setHasMigratedPurchases(hasMigratedPurchases);
        });
        realm.close();
    }

    public void setCurrenciesVersion(String uid, int currenciesVersion) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        // Blocking, like setHasMigratedPurchases, so a getUserByIdSync call made afterwards sees
        // the new currenciesVersion.
        realm.executeTransaction(r -> {
            User user = r.where(User.class).equalTo("uid", uid).findFirst();
            user.setCurrenciesVersion(currenciesVersion);
        });
        realm.close();
    }
}
