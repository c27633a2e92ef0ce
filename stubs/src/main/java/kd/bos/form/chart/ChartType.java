// Stand-in for the host platform's chart series kinds.
package kd.bos.form.chart;

public enum ChartType {
    pie
}
