// Stand-in for Realm Java's RealmObjectSchema (io.realm): one class of a DynamicRealm; schema edits
// add or remove the field on its objects and transform() runs over them (migrations only).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only each field's name and type and the primary key's name: field attributes, nullability
 * and the target class of link fields are accepted and dropped, while Realm applies them to the
 * schema.
 */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final DynamicRealm realm;
    private final String className;
    final Map<String, Class<?>> fields = new LinkedHashMap<>();
    String primaryKey;

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == double.class || type == float.class) return 0.0;
        if (type == RealmList.class) return new RealmList<>();
        return type.isPrimitive() ? (Object) 0L : null;
    }

    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        fields.put(name, type);
        for (DynamicRealmObject o : realm.objects(className)) o.set(name, defaultValue(type));
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String name) {
        primaryKey = name;
        return this;
    }

    public RealmObjectSchema setNullable(String name, boolean nullable) {
        return this;
    }

    public RealmObjectSchema removeField(String name) {
        fields.remove(name);
        for (DynamicRealmObject o : realm.objects(className)) o.remove(name);
        return this;
    }

    public RealmObjectSchema addRealmListField(String name, RealmObjectSchema target) {
        return addField(name, RealmList.class);
    }

    public RealmObjectSchema addRealmObjectField(String name, RealmObjectSchema target) {
        return addField(name, RealmObject.class);
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject o : realm.objects(className)) function.apply(o);
        return this;
    }
}
