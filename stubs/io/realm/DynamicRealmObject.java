// Stand-in for Realm Java's DynamicRealmObject (io.realm): an object of a DynamicRealm, its fields
// kept by name (only migrations use it).
package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {
    final String className;
    private final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject(String className) {
        this.className = className;
    }

    /**
     * A name that was never set gives null here. Realm throws IllegalArgumentException for a field
     * that is not in the class's schema.
     */
    @SuppressWarnings("unchecked")
    public <E> E get(String field) {
        return (E) values.get(field);
    }

    public boolean getBoolean(String field) {
        return (Boolean) values.get(field);
    }

    public int getInt(String field) {
        return ((Number) values.get(field)).intValue();
    }

    public long getLong(String field) {
        return ((Number) values.get(field)).longValue();
    }

    public double getDouble(String field) {
        return ((Number) values.get(field)).doubleValue();
    }

    public String getString(String field) {
        return (String) values.get(field);
    }

    public boolean isNull(String field) {
        return values.get(field) == null;
    }

    public Date getDate(String field) {
        return (Date) values.get(field);
    }

    /**
     * Any name is stored without a check, unlike Realm, which throws IllegalArgumentException for
     * a field missing from the schema.
     */
    public void set(String field, Object value) {
        values.put(field, value);
    }

    public void setInt(String field, int value) {
        values.put(field, value);
    }

    public void setLong(String field, long value) {
        values.put(field, value);
    }

    public void setDouble(String field, double value) {
        values.put(field, value);
    }

    public void setString(String field, String value) {
        values.put(field, value);
    }

    public void setNull(String field) {
        values.put(field, null);
    }

    public <E> void setList(String field, RealmList<E> list) {
        values.put(field, list);
    }

    void remove(String field) {
        values.remove(field);
    }
}
