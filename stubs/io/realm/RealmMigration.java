// Stand-in for Realm Java's RealmMigration (io.realm). The in-memory store starts empty, so it has
// nothing to migrate and never calls it.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
