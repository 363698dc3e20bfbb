// Part of the in-memory stand-in for Realm Java (io.realm): the data of one configuration (its name
// or sync URL), kept for the life of the process. The stored objects are the managed objects;
// writes take a per-store lock, and a commit tells listeners of the classes it changed.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    static synchronized RealmStore forKey(String key) {
        return STORES.computeIfAbsent(key, k -> new RealmStore());
    }

    static synchronized void drop(String key) {
        STORES.remove(key);
    }

    static synchronized void dropAll() {
        STORES.clear();
    }

    /** Bumped by every write, so live results know to run their query again. */
    final AtomicLong version = new AtomicLong();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private final Map<Class<?>, Map<Object, RealmModel>> byKey = new HashMap<>();
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    // The state when the transaction began: to find what it changed, and to roll it back.
    private Map<Class<?>, List<RealmModel>> snapTables;
    private IdentityHashMap<Object, Object[]> snapValues;

    // ---- reading

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        List<RealmModel> t = tables.get(type);
        return t == null ? new ArrayList<>() : new ArrayList<>((List<E>) t);
    }

    private synchronized List<Class<?>> classes() {
        return new ArrayList<>(tables.keySet());
    }

    boolean owns(Object obj) {
        return obj instanceof RealmObject && ((RealmObject) obj).store == this && !((RealmObject) obj).deleted;
    }

    // ---- transactions

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    @SuppressWarnings("unchecked")
    void begin() {
        if (inTransaction()) throw new IllegalStateException("The Realm is already in a write transaction.");
        writeLock.lock();
        snapTables = new HashMap<>();
        snapValues = new IdentityHashMap<>();
        for (Class<?> c : classes()) {
            List<RealmModel> objs = all((Class<RealmModel>) (Class<?>) c);
            snapTables.put(c, objs);
            for (RealmModel o : objs) snapValues.put(o, valuesOf(o));
        }
    }

    void commit() {
        checkInTransaction();
        // touched: any change to a class; changed: objects that were there before changed or left.
        Set<Class<?>> touched = new HashSet<>();
        Set<Class<?>> changed = new HashSet<>();
        try {
            fixLinks();
            for (Class<?> c : classes()) {
                List<?> before = snapTables.getOrDefault(c, new ArrayList<>());
                List<?> now = all(c);
                if (!sameElements(before, now)) touched.add(c);
                for (Object o : before) {
                    if (!owns(o) || !sameValues(snapValues.get(o), valuesOf(o))) {
                        touched.add(c);
                        changed.add(c);
                        break;
                    }
                }
            }
        } finally {
            endTransaction();
        }
        for (Registration r : listeners) {
            Set<Class<?>> hit = new HashSet<>(r.meta.dependencies());
            hit.retainAll(changed);
            if (touched.contains(r.meta.type) || !hit.isEmpty()) {
                r.deliver();
                continue;
            }
            for (Field f : r.meta.backlinks) {
                if (touched.contains(Meta.targetClass(f))) {
                    r.deliver();
                    break;
                }
            }
        }
    }

    void cancel() {
        checkInTransaction();
        try {
            synchronized (this) {
                for (List<RealmModel> t : tables.values()) for (RealmModel o : t) ((RealmObject) o).deleted = true;
                tables.clear();
                byKey.clear();
                for (Map.Entry<Class<?>, List<RealmModel>> e : snapTables.entrySet()) {
                    tables.put(e.getKey(), new ArrayList<>(e.getValue()));
                    for (RealmModel o : e.getValue()) index(o);
                }
            }
            for (Map.Entry<Object, Object[]> e : snapValues.entrySet()) {
                Object o = e.getKey();
                ((RealmObject) o).deleted = false;
                List<Field> fields = Meta.of(o.getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    Object v = e.getValue()[i];
                    if (v instanceof ListState) v = ((ListState) v).restore();
                    Meta.set(fields.get(i), o, v);
                }
            }
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        snapTables = null;
        snapValues = null;
        version.incrementAndGet();
        writeLock.unlock();
    }

    // ---- writing

    /**
     * Stores obj (copyToRealm / insert; with update, by primary key, also the OrUpdate forms) and
     * the objects it links to, and returns the stored object. An object already stored here is
     * returned as it is after storing what it links to.
     */
    @SuppressWarnings("unchecked")
    <E> E store(E obj, boolean update, IdentityHashMap<Object, Object> seen) {
        checkInTransaction();
        if (obj == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (seen.containsKey(obj)) return (E) seen.get(obj);
        seen.put(obj, obj);
        Meta meta = Meta.of(obj.getClass());
        if (owns(obj)) {
            for (Field f : meta.fields) Meta.set(f, obj, storedValue(Meta.get(f, obj), Meta.get(f, obj), true, seen));
            return obj;
        }
        Object key = meta.primaryKeyOf(obj);
        RealmModel target;
        synchronized (this) {
            Map<Object, RealmModel> keys = byKey.get(obj.getClass());
            target = meta.primaryKey == null || keys == null ? null : keys.get(key);
        }
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        boolean isNew = target == null;
        if (isNew) target = (RealmModel) Meta.newInstance(obj.getClass());
        seen.put(obj, target);
        for (Field f : meta.fields) {
            Object v = Meta.get(f, obj);
            // As in Realm, a managed object's list field is never null: an unset one is empty.
            if (v == null && f.getType() == RealmList.class) v = new RealmList<>();
            Meta.set(f, target, storedValue(v, Meta.get(f, target), update, seen));
        }
        if (isNew) {
            RealmObject ro = (RealmObject) target;
            ro.store = this;
            ro.deleted = false;
            synchronized (this) {
                tables.computeIfAbsent(obj.getClass(), c -> new ArrayList<>()).add(target);
                index(target);
            }
            fillBacklinks(target);
        }
        version.incrementAndGet();
        return (E) target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object storedValue(Object v, Object old, boolean update, IdentityHashMap<Object, Object> seen) {
        if (v instanceof RealmModel) return store(v, update, seen);
        if (!(v instanceof List)) return Meta.copyValue(v);
        List<Object> items = new ArrayList<>();
        for (Object e : (List<?>) v) items.add(e instanceof RealmModel ? store(e, update, seen) : e);
        List list = old instanceof RealmList ? (List) old : new RealmList();
        list.clear();
        list.addAll(items);
        return list;
    }

    private void index(RealmModel o) {
        Meta meta = Meta.of(o.getClass());
        if (meta.primaryKey != null) byKey.computeIfAbsent(o.getClass(), c -> new HashMap<>()).put(meta.primaryKeyOf(o), o);
        ((RealmObject) o).store = this;
    }

    /** Fills each @LinkingObjects field with live results of the objects linking to o. */
    @SuppressWarnings("unchecked")
    private void fillBacklinks(RealmModel o) {
        for (Field f : Meta.of(o.getClass()).backlinks) {
            Class<Object> source = (Class<Object>) Meta.targetClass(f);
            String via = f.getAnnotation(io.realm.annotations.LinkingObjects.class).value();
            Meta.set(f, o, new RealmResults<>(this, source, () -> {
                List<Object> out = new ArrayList<>();
                for (Object s : all(source)) {
                    Object v = Meta.read(s, via);
                    if (v == o || (v instanceof Collection && containsSame((Collection<?>) v, o))) out.add(s);
                }
                return out;
            }));
        }
    }

    void delete(Object obj) {
        checkInTransaction();
        if (!owns(obj)) throw new IllegalArgumentException("Object not managed by this Realm, or already deleted.");
        synchronized (this) {
            List<RealmModel> t = tables.get(obj.getClass());
            for (int i = 0; i < t.size(); i++) {
                if (t.get(i) == obj) {
                    t.remove(i);
                    break;
                }
            }
            Meta meta = Meta.of(obj.getClass());
            Map<Object, RealmModel> keys = byKey.get(obj.getClass());
            if (keys != null && keys.get(meta.primaryKeyOf(obj)) == obj) keys.remove(meta.primaryKeyOf(obj));
            // As in Realm, links to a deleted object become null and lists drop it.
            for (List<RealmModel> rows : tables.values()) {
                for (RealmModel row : rows) {
                    for (Field f : Meta.of(row.getClass()).fields) {
                        Object v = Meta.get(f, row);
                        if (v == obj) Meta.set(f, row, null);
                        else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(e -> e == obj);
                    }
                }
            }
        }
        ((RealmObject) obj).deleted = true;
        version.incrementAndGet();
    }

    void deleteAll() {
        checkInTransaction();
        for (Class<?> c : classes()) for (Object o : all(c)) delete(o);
    }

    /**
     * Before a commit: links to deleted objects are cleared (and they leave lists), and unmanaged
     * objects set into stored objects are stored, as Realm does when they are set.
     */
    @SuppressWarnings("unchecked")
    private void fixLinks() {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        for (Class<?> c : classes()) {
            for (Object o : all(c)) {
                for (Field f : Meta.of(c).fields) {
                    Object v = Meta.get(f, o);
                    if (v instanceof RealmModel && !owns(v)) {
                        Meta.set(f, o, isDeleted(v) ? null : store(v, true, seen));
                    } else if (v instanceof List) {
                        List<Object> list = (List<Object>) v;
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Object e = list.get(i);
                            if (!(e instanceof RealmModel) || owns(e)) continue;
                            if (isDeleted(e)) list.remove(i);
                            else list.set(i, store(e, true, seen));
                        }
                    }
                }
            }
        }
    }

    private boolean isDeleted(Object o) {
        return o instanceof RealmObject && ((RealmObject) o).store == this && ((RealmObject) o).deleted;
    }

    // ---- change tracking

    private static final class ListState {
        final List<Object> list;
        final List<Object> items;

        @SuppressWarnings("unchecked")
        ListState(Object list) {
            this.list = (List<Object>) list;
            this.items = new ArrayList<>(this.list);
        }

        List<Object> restore() {
            list.clear();
            list.addAll(items);
            return list;
        }
    }

    private static Object[] valuesOf(Object o) {
        List<Field> fields = Meta.of(o.getClass()).fields;
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = Meta.get(fields.get(i), o);
            values[i] = v instanceof List ? new ListState(v) : v;
        }
        return values;
    }

    private static boolean sameValues(Object[] a, Object[] b) {
        if (a == null) return false;
        for (int i = 0; i < a.length; i++) {
            Object x = a[i], y = b[i];
            if (x instanceof ListState && y instanceof ListState) {
                if (((ListState) x).list != ((ListState) y).list || !sameElements(((ListState) x).items, ((ListState) y).items)) return false;
            } else if (x instanceof RealmModel || y instanceof RealmModel) {
                if (x != y) return false;
            } else if (!Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameElements(List<?> a, List<?> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    static boolean containsSame(Collection<?> c, Object o) {
        for (Object e : c) if (e == o) return true;
        return false;
    }

    // ---- listeners

    /**
     * A listener, called on the Looper of the thread that added it (or at once without one) after a
     * commit that adds, removes or changes objects of its class, changes objects its class links to,
     * or touches the class its @LinkingObjects fields come from.
     */
    final class Registration {
        final Meta meta;
        final Object owner;
        final Object listener;
        final Runnable action;
        final Handler handler;

        Registration(Class<?> type, Object owner, Object listener, Runnable action) {
            this.meta = Meta.of(type);
            this.owner = owner;
            this.listener = listener;
            this.action = action;
            Looper looper = Looper.myLooper();
            this.handler = looper == null ? null : new Handler(looper);
        }

        void deliver() {
            if (handler == null) action.run();
            else handler.post(() -> {
                if (listeners.contains(this)) action.run();
            });
        }
    }

    void addListener(Class<?> type, Object owner, Object listener, Runnable action) {
        listeners.add(new Registration(type, owner, listener, action));
    }

    void removeListener(Object owner, Object listener) {
        for (Registration r : listeners) {
            if (r.owner == owner && (listener == null || r.listener == listener)) listeners.remove(r);
        }
    }
}
