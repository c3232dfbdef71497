/*
 * Stands in for the platform's data entity: values by name in a map. A name with dots walks
 * through referenced objects, so "person.id" reads the id of the object stored under "person".
 */
package kd.bos.dataentity.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState dataEntityState = new DataEntityState();

    public Map<String, Object> getValues() {
        return values;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** Dates come in as yyyy-MM-dd text. */
    public Date getDate(String name) {
        Object value = get(name);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException(name + " is not a yyyy-MM-dd date: " + value, e);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An absent collection is created empty and kept, as a typed entity always has its entries. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }
}
