// Stand-in for Realm Java's legacy SyncUser (io.realm): there is no Realm Object Server to log in
// to, so there is never a current user.
package io.realm;

public class SyncUser {
    private SyncUser() {
    }

    public static SyncUser current() {
        return null;
    }

    public PermissionManager getPermissionManager() {
        return new PermissionManager();
    }
}
