// Stand-in for Realm Java's Realm (io.realm): an instance opens the in-memory store of its
// configuration, shared by every instance of that configuration from the app's start (Realm.init:
// a new process starts empty, so does each test's new Application); close() leaves the data in place.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });

    private final RealmConfiguration configuration;
    final RealmStore store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forKey(configuration.storeKey());
    }

    public static synchronized void init(Context context) {
        RealmStore.dropAll();
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) or setDefaultConfiguration first.");
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /** Drops the data of a configuration. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore.drop(configuration.storeKey());
        return true;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Every write is visible at once, so there is nothing to refresh. */
    public void refresh() {
    }

    // ---- queries

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(store, type, () -> store.all(type));
    }

    // ---- transactions

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.inTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction at once on this thread with an instance of its own (or, when this thread
     * is inside a transaction, on a background thread once that one ends); the callbacks are posted
     * to this thread's Looper, or called directly on a thread without one.
     */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                                  Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        Handler handler = looper == null ? null : new Handler(looper);
        boolean[] cancelled = {false};
        Runnable work = () -> {
            if (cancelled[0]) return;
            Throwable failure = null;
            try {
                new Realm(configuration).executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            }
            Throwable error = failure;
            Runnable callback = () -> {
                if (cancelled[0]) return;
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                } else {
                    throw new IllegalStateException("Async transaction failed", error);
                }
            };
            if (handler == null) callback.run();
            else handler.post(callback);
        };
        if (store.inTransaction()) ASYNC.execute(work);
        else work.run();
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }

    // ---- writes

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.store(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.store(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : objects) out.add(copyToRealm(e));
        return out;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : objects) out.add(copyToRealmOrUpdate(e));
        return out;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) copyToRealm(o);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) copyToRealmOrUpdate(o);
    }

    public void deleteAll() {
        store.deleteAll();
    }

    // ---- detached copies

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkCopyable(object);
        return detach(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        List<E> out = new ArrayList<>();
        for (E e : objects) {
            checkCopyable(e);
            out.add(detach(e, seen));
        }
        return out;
    }

    private static void checkCopyable(RealmModel object) {
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /** A deep copy that no store holds; its @LinkingObjects fields are left null. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, IdentityHashMap<Object, Object> seen) {
        if (seen.containsKey(object)) return (E) seen.get(object);
        Object copy = Meta.newInstance(object.getClass());
        seen.put(object, copy);
        Meta meta = Meta.of(object.getClass());
        for (java.lang.reflect.Field f : meta.fields) {
            Object v = Meta.get(f, object);
            if (v instanceof RealmModel) v = detach(v, seen);
            else if (v instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (List<?>) v) list.add(e instanceof RealmModel ? detach(e, seen) : e);
                v = list;
            } else v = Meta.copyValue(v);
            Meta.set(f, copy, v);
        }
        for (java.lang.reflect.Field f : meta.backlinks) Meta.set(f, copy, null);
        return (E) copy;
    }
}
