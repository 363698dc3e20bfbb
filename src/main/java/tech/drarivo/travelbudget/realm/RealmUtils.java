package tech.drarivo.travelbudget.realm;

import java.util.List;

import javax.inject.Inject;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Small one-shot reads and writes, each on its own Realm instance that is closed before
 * returning.
 */
public class RealmUtils {
    private final RealmInstanceManager realmInstanceManager;

    @Inject
    public RealmUtils(RealmInstanceManager realmInstanceManager) {
        this.realmInstanceManager = realmInstanceManager;
    }

    /**
     * Returns a detached copy of the first object whose field equals value, or null if none
     * matches.
     */
    public <T extends RealmModel> T readSyncByField(Class<T> clazz, String field, String value) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        T managed = realm.where(clazz).equalTo(field, value).findFirst();
        T copy = managed == null ? null : realm.copyFromRealm(managed);
        realm.close();
        return copy;
    }

    /**
     * Inserts the objects, or overwrites those whose primary key is already stored, in one
     * transaction.
     */
    public <T extends RealmModel> void createOrUpdate(List<T> objects) {
        Realm realm = realmInstanceManager.getDefaultRealmInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(objects));
        realm.close();
    }
}
