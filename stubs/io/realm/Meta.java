// Part of the in-memory stand-in for Realm Java (io.realm): reflection over model classes (their
// persisted fields, primary key, @LinkingObjects fields) and field-path reading for queries.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Meta {
    private static final Map<Class<?>, Meta> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    /** Persisted fields, @LinkingObjects ones excluded. */
    final List<Field> fields = new ArrayList<>();
    final List<Field> backlinks = new ArrayList<>();
    final Map<String, Field> byName = new LinkedHashMap<>();
    Field primaryKey;
    private Set<Class<?>> deps;

    private Meta(Class<?> type) {
        this.type = type;
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().contains("$") || f.isAnnotationPresent(Ignore.class)) continue;
                f.setAccessible(true);
                byName.put(f.getName(), f);
                if (f.isAnnotationPresent(LinkingObjects.class)) {
                    backlinks.add(f);
                } else {
                    fields.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = f;
                }
            }
        }
    }

    static Meta of(Class<?> type) {
        return CACHE.computeIfAbsent(type, Meta::new);
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Object primaryKeyOf(Object obj) {
        return primaryKey == null ? null : get(primaryKey, obj);
    }

    static Object newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model class needs a no-argument constructor: " + type, e);
        }
    }

    static Object copyValue(Object v) {
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** The element class of a RealmList / RealmResults field, or the field's own type. */
    static Class<?> targetClass(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) return (Class<?>) arg;
            if (arg instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) arg).getRawType();
        }
        return f.getType();
    }

    /** This class and every model class it reaches through links, lists and linking objects. */
    synchronized Set<Class<?>> dependencies() {
        if (deps == null) {
            Set<Class<?>> set = new HashSet<>();
            collect(type, set);
            deps = set;
        }
        return deps;
    }

    private static void collect(Class<?> c, Set<Class<?>> set) {
        if (!RealmModel.class.isAssignableFrom(c) || !set.add(c)) return;
        Meta m = of(c);
        for (Field f : m.byName.values()) collect(targetClass(f), set);
    }

    /** Reads a field of a model object or of a DynamicRealmObject. */
    static Object read(Object obj, String name) {
        if (obj instanceof DynamicRealmObject) return ((DynamicRealmObject) obj).get(name);
        Field f = of(obj.getClass()).byName.get(name);
        if (f == null) throw new IllegalArgumentException("No field '" + name + "' in " + obj.getClass().getSimpleName());
        return get(f, obj);
    }

    /**
     * The values a field path such as "category.uid" or "splits.forTravelerId" reaches from obj.
     * Lists met before the last step are expanded (a condition holds when any element's value
     * does); a null link gives a null value.
     */
    static List<Object> values(Object obj, String path) {
        List<Object> cur = Collections.singletonList(obj);
        String[] steps = path.split("\\.");
        for (int i = 0; i < steps.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : cur) {
                Object v = o == null ? null : read(o, steps[i]);
                if (v instanceof Collection && i < steps.length - 1) next.addAll((Collection<?>) v);
                else next.add(v);
            }
            cur = next;
        }
        return cur;
    }

    /** Orders values of one field: null first, numbers by value, then natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
