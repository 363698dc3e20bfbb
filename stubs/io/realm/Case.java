// Stand-in for Realm Java's Case (io.realm): case sensitivity of string conditions.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
