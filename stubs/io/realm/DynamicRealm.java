// Stand-in for Realm Java's DynamicRealm (io.realm): objects by class name, for migrations. The
// in-memory store starts empty and never migrates, so nothing opens one; it works on what it holds.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final Map<String, List<DynamicRealmObject>> objects = new HashMap<>();
    private final RealmSchema schema = new RealmSchema(this);

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    List<DynamicRealmObject> objects(String className) {
        return objects.computeIfAbsent(className, k -> new ArrayList<>());
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, null, () -> new ArrayList<>(objects(className)));
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        DynamicRealmObject o = new DynamicRealmObject(className);
        RealmObjectSchema s = schema.get(className);
        for (String field : s.fields.keySet()) o.set(field, RealmObjectSchema.defaultValue(s.fields.get(field)));
        if (s.primaryKey != null) o.set(s.primaryKey, primaryKeyValue);
        objects(className).add(o);
        return o;
    }
}
