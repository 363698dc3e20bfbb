// Stand-in for Realm Java's legacy SyncManager (io.realm): sessions of sync configurations.
package io.realm;

public class SyncManager {
    private SyncManager() {
    }

    public static SyncSession getSession(SyncConfiguration configuration) {
        return new SyncSession();
    }
}
