// Stand-in for Realm Java's legacy SyncUser (io.realm): there is no Realm Object Server to log in
// to, so there is no current user unless a test's own call sets a legacy one
// (setCurrentForTesting). That call also says whether the user's session has expired, as a legacy
// session does once the server is gone: its synced Realms then can't be opened.
package io.realm;

public class SyncUser {
    private static SyncUser current;
    final boolean expired;

    private SyncUser(boolean expired) {
        this.expired = expired;
    }

    public static SyncUser current() {
        return current;
    }

    /** For a test's own call only: a legacy user (or none), with a valid or an expired session. */
    public static void setCurrentForTesting(boolean loggedIn, boolean expired) {
        current = loggedIn ? new SyncUser(expired) : null;
    }

    public PermissionManager getPermissionManager() {
        return new PermissionManager();
    }
}
