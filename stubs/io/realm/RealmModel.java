// Stand-in for Realm Java's RealmModel (io.realm): marker interface of model classes.
package io.realm;

public interface RealmModel {
}
