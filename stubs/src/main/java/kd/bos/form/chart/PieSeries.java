// Stand-in for the host platform's pie chart series: keeps its properties and data for the caller to read.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PieSeries {

    private final Map<String, Object> propValues = new HashMap<>();

    private ItemValue[] data = new ItemValue[0];

    /**
     * The type is ignored here, while the host's series is drawn as that chart type.
     */
    public void setType(ChartType type) {
    }

    /** Kept as the "radius" property: inner and outer. */
    public void setRadius(String inner, String outer) {
        propValues.put("radius", Arrays.asList(inner, outer));
    }

    public void setPropValue(String key, Object value) {
        propValues.put(key, value);
    }

    public Object getPropValue(String key) {
        return propValues.get(key);
    }

    public void addFuncPath(List<Object> path) {
    }

    public ItemValue[] getData() {
        return data;
    }

    public void setData(ItemValue[] data) {
        this.data = data;
    }
}
