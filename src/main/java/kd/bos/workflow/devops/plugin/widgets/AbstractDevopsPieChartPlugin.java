/*
 * Shared base for dashboard widgets that draw one pie series: subclasses supply labelled counts
 * through getChartSeriesData. refreshData clears the chart, wraps long labels, then applies title,
 * series, legend, tooltip and custom style in that order before refreshing. Each step reads the
 * counts from the first map value. Label and tooltip formatters are JavaScript strings that
 * compute percentages against the summed total and follow the text direction of the current
 * language. Subclasses can switch to a ring chart via isRingPieChart and override the legend and
 * style hooks.
 */
package kd.bos.workflow.devops.plugin.widgets;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.engine.WfUtils;

/**
 *  饼图公共实现
 */
public abstract class AbstractDevopsPieChartPlugin extends AbstractDevopsWidgetsPlugin {
    /**
     * Key under which the series counts must be stored; rebuildDatasForBr reads and replaces the
     * entry under this key.
     */
    protected static final String SERIES = "series1";
    private static final String PIECHARTAP = "piechartap";
    /**
     * Tooltip script template: first %s is the total, second the percent sign, e.g. total 40 and
     * value 10 yields 'name：10(25.00%)'.
     */
    private static final String DEFAULT_FLOATTIPJS = "function(params){ var data = params.data;  return (data.name+ '：' +data.value + '(' + (data.value*100/%s).toFixed(2) + '%s' +  ')');}";
    /**
     * Right-to-left variant puts the percent sign before the number, so its format arguments come
     * in reverse order, sign then total.
     */
    private static final String DEFAULT_FLOATTIPJS_RTL = "function(params){ var data = params.data;  return (data.name+ '：' +data.value + '('  + '%s' + (data.value*100/%s).toFixed(2) +  ')');}";
    /**
     * Label script: shortens the name to 6 characters on screens wider than 1300 pixels, else 3,
     * adding '...', and shows the percentage before it; format arguments are total then percent
     * sign.
     */
    private static final String DEFAULT_LABELJS="function(params){ var data = params.data; var tmp = data.name ; var len = window.screen.width > 1300 ? 6 : 3; if(tmp.length > len) {tmp = tmp.substring(0,len) + '...'; } return ((data.value*100/%s).toFixed(2) + '%s'+ ','\n"+"+tmp);}";
    private static final String DEFAULT_LABELJS_RTL="function(params){ var data = params.data; var tmp = data.name ; var len = window.screen.width > 1300 ? 6 : 3; if(tmp.length > len) {tmp = tmp.substring(0,len) + '...'; } return ('%s'+ (data.value*100/%s).toFixed(2) + ','\n"+"+tmp);}";

    @Override
    protected void refreshData() {
        try {
            PieChart pieChart = this.getPieChart();
            pieChart.clearData();
            pieChart.clearGraphic();
            //获取统计数据
            Map<String, LinkedHashMap<String, Long>> datas = this.getChartSeriesData();
            // With no data the chart is still refreshed so the cleared, empty state is shown.
            if (WfUtils.isEmptyForMap(datas)) {
                pieChart.refresh();
                return;
            }
            //如果标签过长，换行处理
            rebuildDatasForBr(datas);
            //设置饼图标题
            this.setChartTitle(pieChart, datas);
            //创建饼图数据序列
            this.createSeries(pieChart, datas);
            //设置饼图图例，默认不显示图例
            this.setLegend(pieChart, datas);
            //设置饼图浮窗
            this.setFloatToolTipStyle(pieChart, datas);
            //设置其他图表样式
            this.setCustomeStyle(pieChart, datas);
            pieChart.refresh();
        } catch (Exception e) {
            // Any failure while building the chart is only logged, and the final refresh is then
            // skipped.
            logger.info(this.getClass().getName() + ":" + WfUtils.getExceptionStacktrace(e));
        }
    }

    protected PieChart getPieChart() {
        return this.getControl(PIECHARTAP);
    }

    /**
     * Hook: the legend stays hidden unless a subclass overrides this.
     */
    protected void setLegend(PieChart chart, Map<String, LinkedHashMap<String, Long>> datas) {
        chart.setShowLegend(false);
    }

    protected abstract Map<String, LinkedHashMap<String, Long>> getChartSeriesData();

    protected void setFloatToolTipStyle(PieChart chart, Map<String, LinkedHashMap<String, Long>> datas) {
        chart.setShowTooltip(true);
        JSONObject json = new JSONObject();
        String formatter=this.getFloatToolTipFormatterJS(datas);
        json.put("formatter", formatter);
        json.put("trigger", "item");
        chart.addProperty("tooltip", json);
        List<Object> toolTipFuncPath = new ArrayList<>();
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        // Registers tooltip/formatter as a function path, pairing with the script string set as
        // the formatter above.
        chart.addFuncPath(toolTipFuncPath);
    }

    protected List<PieSeries> createSeries(PieChart chart, Map<String, LinkedHashMap<String, Long>> datas) {
        List<PieSeries> series = new ArrayList<>();
        PieSeries pieSeries = chart.createPieSeries(SERIES);
        pieSeries.setType(ChartType.pie);

        // Ring charts use inner radius 35 and outer 55, leaving a hole for the centered total
        // title; plain pies use radius 55.
        if (this.isRingPieChart()) {
            //设置内外半径显示圆环
            pieSeries.setRadius("35", "55");
        } else {
            pieSeries.setPropValue("radius", 55);
        }

        pieSeries.setPropValue("startAngle", 360);

        JSONObject json = new JSONObject();
        String formatter=this.getLabelFormatterJs(datas);
        json.put("formatter", formatter);
        json.put("color", "#666666");
        pieSeries.setPropValue("label", json);

        List<Object> labelFuncPath = new ArrayList<>();
        labelFuncPath.add("label");
        labelFuncPath.add("formatter");
        pieSeries.addFuncPath(labelFuncPath);

        List<ItemValue> list = new ArrayList<ItemValue>(datas.size());
        // Only the first map value becomes pie slices, in insertion order; an empty map yields no
        // slices.
        LinkedHashMap<String, Long> seriesData = datas.values().stream().findFirst().orElseGet(LinkedHashMap::new);
        seriesData.forEach((key, value) -> list.add(new ItemValue(key,value)));
        pieSeries.setData(list.toArray(new ItemValue[]{}));
        series.add(pieSeries);
        return series;
    }

    protected void setChartTitle(PieChart chart, Map<String, LinkedHashMap<String, Long>> datas) {
        if (this.isRingPieChart()) {
            // The ring title shows the sum of all counts, e.g. 3 + 7 = 10, centered in the hole
            // with the localized 'total' subtext.
            Long sum = 0L;
            LinkedHashMap<String, Long> seriesData = datas.values().stream().findFirst().orElseGet(LinkedHashMap::new);
            for (Map.Entry<String, Long> entry : seriesData.entrySet()) {
                sum = sum + entry.getValue();
            }
            JSONObject title = new JSONObject();
            title.put("text", sum);
            title.put("subtext", ResManager.loadKDString("总数","AbstractDevopsPieChartPlugin_1","bos-wf-devops"));
            title.put("show", "true");
            title.put("itemGap", 5);
            title.put("left", "center");
            title.put("top", "center");
            chart.addProperty("title", title);
        } else {
            chart.setShowTitle(false);
        }
    }

    protected void setCustomeStyle(PieChart pieChart, Map<String, LinkedHashMap<String, Long>> datas) { }

    protected Boolean isRingPieChart() {
        return Boolean.FALSE;
    }

    /**
     * Sums the first series, then formats the tooltip template, so the total is embedded as a
     * literal divisor in the script.
     */
    protected String getFloatToolTipFormatterJS(Map<String, LinkedHashMap<String, Long>> datas){
        Long sum = 0L;
        LinkedHashMap<String, Long> seriesData=datas.values().stream().findFirst().orElseGet(LinkedHashMap::new);
        for (Map.Entry<String, Long> entry : seriesData.entrySet()) {
            sum = sum + entry.getValue();
        }
        // 自定义浮动窗内容Js脚本
        if(queryDirectionByLang().equalsIgnoreCase("rtl")){
            return String.format(DEFAULT_FLOATTIPJS_RTL, "%", sum);
        }else{
            return String.format(DEFAULT_FLOATTIPJS, sum, "%");
        }
    }

    protected String getLabelFormatterJs(Map<String, LinkedHashMap<String, Long>> datas){
        // 自定义标签内容：百分比及截断后的名称
        Long sum = 0L;
        LinkedHashMap<String, Long> seriesData=datas.values().stream().findFirst().orElseGet(LinkedHashMap::new);
        for (Map.Entry<String, Long> entry : seriesData.entrySet()) {
            sum = sum + entry.getValue();
        }
        // Same total and direction choice as the tooltip, but fed into the label templates.
        if(queryDirectionByLang().equalsIgnoreCase("rtl")){
            return String.format(DEFAULT_LABELJS_RTL, "%", sum);
        }else{
            return String.format(DEFAULT_LABELJS, sum, "%");
        }
    }

    /**
     * Asks the internationalization service for the writing direction of the current request
     * language, falling back to ltr when it returns null.
     */
    private String queryDirectionByLang(){
        String lang=RequestContext.get().getLang().toString();
        IInteService service = ServiceFactory.getService(IInteService.class);
        String direction=service.queryDirectionByLang(lang);
        return direction == null ? "ltr" : direction;
    }

    /**
     * 如果标签过长，换行处理
     * */
    private void rebuildDatasForBr(Map<String, LinkedHashMap<String, Long>> datas){
        // Expects the counts under SERIES; a LinkedHashMap copy keeps slice order while keys
        // longer than 50 characters are replaced by wrapped ones.
        LinkedHashMap<String, Long> data = datas.get(SERIES);
        LinkedHashMap<String, Long> newData = new LinkedHashMap<>(data.size());
        for (Map.Entry<String, Long> entry : data.entrySet()) {
            String key = entry.getKey();
            newData.put(key.length()>50?addLineBreaks(key):key, entry.getValue());
        }
        datas.put(SERIES, newData);
    }

    /**
     * Inserts <br/> after every 50 characters, e.g. a 120-character label becomes 50, <br/>, 50,
     * <br/>, 20; null or inputs of 50 or fewer characters return unchanged.
     */
    private String addLineBreaks(String input) {
        if (input == null || input.length() <= 50) {
            return input;
        }
        StringBuilder result = new StringBuilder();
        int length = input.length();
        for (int i = 0; i < length; i += 50) {
            int end = Math.min(i + 50, length);
            result.append(input.substring(i, end));
            // No break is added after the last chunk, so a 100-character label gets one <br/>, not
            // two.
            if (end < length) {
                result.append("<br/>");
            }
        }
        return result.toString();
    }
}
