// Stand-in for the host platform's list filter panel values: the chosen filter values and fast-filter inputs by field.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {

    private final Map<String, List<Object>> filters = new HashMap<>();

    private final Map<String, List<Object>> fastFilters = new HashMap<>();

    /** The values chosen for the field; empty when none. */
    public List<Object> getFilter(String fieldName) {
        return filters.getOrDefault(fieldName, new ArrayList<>());
    }

    /** The fast-filter inputs for the field; empty when none. */
    public List<Object> getFastFilter(String fieldName) {
        return fastFilters.getOrDefault(fieldName, new ArrayList<>());
    }

    /** Host side: the user chooses these values in the filter panel. */
    public void setFilter(String fieldName, Object... values) {
        filters.put(fieldName, new ArrayList<>(Arrays.asList(values)));
    }

    /** Host side: the user types these values in the fast filter. */
    public void setFastFilter(String fieldName, Object... values) {
        fastFilters.put(fieldName, new ArrayList<>(Arrays.asList(values)));
    }
}
