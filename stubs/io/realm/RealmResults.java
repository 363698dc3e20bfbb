// Stand-in for Realm Java's RealmResults (io.realm): a live list that runs its query again when
// read after a write to its store. Results of findAllAsync load on the calling thread's looper, as in
// Realm; all others are loaded at once.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    final RealmStore store;
    final Class<?> type;
    private final Supplier<List<E>> query;
    private List<E> cache;
    private long cacheVersion;
    private volatile boolean loaded = true;
    private final List<Runnable> onLoaded = new ArrayList<>();

    /** store and type are null for the results of a DynamicRealm, which are run on every read. */
    RealmResults(RealmStore store, Class<?> type, Supplier<List<E>> query) {
        this.store = store;
        this.type = type;
        this.query = query;
    }

    synchronized List<E> data() {
        long v = store == null ? -1 : store.version.get();
        if (cache == null || v != cacheVersion || store == null) {
            cache = query.get();
            cacheVersion = v;
        }
        return cache;
    }

    @Override
    public E get(int index) {
        return data().get(index);
    }

    @Override
    public int size() {
        return data().size();
    }

    /** Iterates over a snapshot, so deleting or changing objects while iterating is safe. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(data()).iterator();
    }

    public E first() {
        return get(0);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** For findAllAsync: not loaded until the calling thread's looper comes round (at once without one). */
    RealmResults<E> loadAsync() {
        if (Looper.myLooper() == null) return this;
        loaded = false;
        new Handler(Looper.myLooper()).post(() -> {
            loaded = true;
            for (Runnable r : new ArrayList<>(onLoaded)) r.run();
            onLoaded.clear();
        });
        return this;
    }

    public boolean isValid() {
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, type, () -> new ArrayList<>(data()));
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return sort(new String[]{field}, new Sort[]{sort});
    }

    public RealmResults<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return sort(new String[]{field1, field2}, new Sort[]{sort1, sort2});
    }

    public RealmResults<E> sort(String[] fields, Sort[] sorts) {
        return where().sort(fields, sorts).findAll();
    }

    public Number sum(String field) {
        return RealmQuery.sum(data(), field);
    }

    public boolean deleteAllFromRealm() {
        List<E> items = new ArrayList<>(data());
        for (E e : items) store.delete(e);
        return !items.isEmpty();
    }

    public void deleteFromRealm(int location) {
        store.delete(get(location));
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(type, this, listener, () -> listener.onChange(this));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeListener(this, null);
    }

    /** Emits these results now (and once loaded) and again after every commit that changes their class. */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            RealmChangeListener<RealmResults<E>> listener = results -> {
                if (!emitter.isCancelled()) emitter.onNext(results);
            };
            addChangeListener(listener);
            emitter.setCancellable(() -> removeChangeListener(listener));
            emitter.onNext(this);
            if (!loaded) onLoaded.add(() -> listener.onChange(this));
        }, BackpressureStrategy.LATEST);
    }
}
