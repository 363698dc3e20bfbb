// Stand-in for Realm Java's FieldAttribute (io.realm), used by schema edits in migrations.
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
