// Stand-in for the host platform's pie chart control: keeps series and properties for the caller to read.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class PieChart extends Control {

    private final List<PieSeries> series = new ArrayList<>();

    /** The chart's own properties (title, tooltip ...): its graphic settings. */
    private final Map<String, Object> properties = new HashMap<>();

    /**
     * The name is ignored in this stub, while the host's chart gives the new series that name.
     */
    public PieSeries createPieSeries(String name) {
        PieSeries pieSeries = new PieSeries();
        series.add(pieSeries);
        return pieSeries;
    }

    public List<PieSeries> getSeries() {
        return series;
    }

    public void clearData() {
        series.clear();
    }

    public void clearGraphic() {
        properties.clear();
    }

    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void addFuncPath(List<Object> path) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setShowTooltip(boolean showTooltip) {
    }

    public void setShowTitle(boolean showTitle) {
    }

    /** Sends the chart to the page. */
    public void refresh() {
    }
}
