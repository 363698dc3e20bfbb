// Stand-in for Realm Java's legacy SyncSession (io.realm): without a Realm Object Server there are
// no server changes, so a download has nothing to wait for.
package io.realm;

public class SyncSession {
    SyncSession() {
    }

    public void downloadAllServerChanges() throws InterruptedException {
    }
}
