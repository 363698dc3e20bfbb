// Stand-in for Realm Java's legacy permissions.PermissionOffer (io.realm): an offer of access to a
// synced Realm.
package io.realm.permissions;

import java.util.Date;

public class PermissionOffer {
    private final String realmUrl;
    private final AccessLevel accessLevel;
    private final Date expiresAt;

    public PermissionOffer(String realmUrl, AccessLevel accessLevel, Date expiresAt) {
        this.realmUrl = realmUrl;
        this.accessLevel = accessLevel;
        this.expiresAt = expiresAt;
    }

    public String getRealmUrl() {
        return realmUrl;
    }
}
