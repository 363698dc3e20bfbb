// Stand-in for Realm Java's legacy permissions.AccessLevel (io.realm).
package io.realm.permissions;

public enum AccessLevel {
    NONE, READ, WRITE, ADMIN
}
