// Stand-in for Realm Java's RealmChangeListener (io.realm).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
