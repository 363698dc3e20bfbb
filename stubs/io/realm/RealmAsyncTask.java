// Stand-in for Realm Java's RealmAsyncTask (io.realm): handle of an async transaction.
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
