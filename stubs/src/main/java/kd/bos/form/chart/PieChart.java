// Stand-in for the host platform's pie chart control: keeps series, properties and flags for the caller to read.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class PieChart extends Control {

    private final List<PieSeries> series = new ArrayList<>();

    /** The chart's own properties (title, tooltip ...) and function paths: its graphic settings. */
    private final Map<String, Object> properties = new HashMap<>();

    private final List<List<Object>> funcPaths = new ArrayList<>();

    private boolean showLegend = true;

    private boolean showTooltip;

    private boolean showTitle = true;

    private int refreshCount;

    public PieSeries createPieSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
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
        funcPaths.clear();
    }

    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void addFuncPath(List<Object> path) {
        funcPaths.add(path);
    }

    public List<List<Object>> getFuncPaths() {
        return funcPaths;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /** Sends the chart to the page; counted. */
    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
