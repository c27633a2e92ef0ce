// Stand-in for the host platform's query result row: columns by name in any case.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Row {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((k, v) -> this.values.put(k.toLowerCase(Locale.ROOT), v));
    }

    public Object get(String name) {
        return values.get(name.toLowerCase(Locale.ROOT));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    Map<String, Object> values() {
        return values;
    }
}
