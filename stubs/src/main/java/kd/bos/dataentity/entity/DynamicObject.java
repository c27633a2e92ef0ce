// Stand-in for the host platform's data entity: an entity's property values by name.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Property names are case-insensitive. A localized text read from the store comes back as a LocaleString. */
public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this((String) null);
    }

    public DynamicObject(String entityName) {
        this(new DynamicObjectType(entityName));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A row read from the store, keyed by property name. */
    public static DynamicObject of(String entityName, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(entityName);
        row.forEach((k, v) -> obj.set(k, localized(v)));
        return obj;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        return values.get(key(name));
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(key(name));
    }

    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public Object getPkValue() {
        return get("id");
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = localized(get(name));
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString ls = new LocaleString();
        if (value instanceof Map) {
            ls.putAll(LocaleString.fromMap((Map<?, ?>) value));
        } else if (value != null) {
            ls.setLocaleValue(value.toString());
        }
        return ls;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return (type.getName() == null ? "" : type.getName()) + values;
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** JSON text whose keys are all language codes is a localized text. */
    private static Object localized(Object value) {
        if (value instanceof String && ((String) value).startsWith("{\"")) {
            try {
                JSONObject json = JSON.parseObject((String) value);
                if (!json.isEmpty() && json.keySet().stream().allMatch(k -> k.matches("[a-z]{2}_[A-Z]{2}|GLang"))) {
                    return LocaleString.fromMap(json);
                }
            } catch (RuntimeException notJson) {
                return value;
            }
        }
        return value;
    }
}
