/*
 * Supplies a ring pie chart with one series of instance totals, read from the becInstanceInfoDaily
 * indicator for the dimension chosen in the combofield control. The largest totals get their own
 * slices, and the rest are merged into a localized catch-all slice.
 */
package kd.bos.workflow.devops.plugin.widgets.bec;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.plugin.widgets.AbstractDevopsPieChartPlugin;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfUtils;

public class BecInstanceByEventOrSubOrServicePieChartPlugin extends AbstractDevopsPieChartPlugin {

    @Override
    protected Map<String, LinkedHashMap<String, Long>> getChartSeriesData() {
        Map<String, LinkedHashMap<String, Long>> dataMap = new HashMap<>(1);
        // Insertion order is kept, so slices come out largest first, as sorted below.
        LinkedHashMap<String, Long> seriesDataMap = new LinkedHashMap<>(2);

        String type = (String) getModel().getValue("combofield");
        List<IndicatorInfo> infos = DevopsUtils.getWorkflowDevopsService().fetchIndicatorInfo("becInstanceInfoDaily", type);

        if (WfUtils.isNotEmptyForCollection(infos)) {

            // Sorting by total in descending order lets the biggest dimension values claim named
            // slices before the size limit is reached.
            infos.stream().sorted(Comparator.comparing(IndicatorInfo::getTotal).reversed()).collect(Collectors.toList()).forEach(info -> {

                // The size is checked before each insert. Once six keys exist, items go to the
                // catch-all, and the catch-all key itself counts toward the six. Adding it
                // afterwards can therefore give seven keys at most. Items with no display value,
                // or whose display value already has a slice, are also folded into the catch-all
                // rather than overwriting it.
                if (seriesDataMap.size() > 5 || WfUtils.isEmpty(info.getDimDisplayValue()) || WfUtils.isNotEmpty(seriesDataMap.get(info.getDimDisplayValue().toString()))) {
                    String key = ResManager.loadKDString("其他", "BecInstanceByEventOrSubOrServicePieChartPlugin_0", "bos-wf-devops");
                    Long count = WfUtils.isNotEmpty(seriesDataMap.get(key)) ? seriesDataMap.get(key) + info.getTotal() : info.getTotal();
                    // Totals of zero or less never create a catch-all slice, so zero rows leave no
                    // empty slice.
                    if (count > 0) {
                        seriesDataMap.put(key, count);
                    }
                } else {
                    if (info.getTotal() > 0) {
                        seriesDataMap.put(info.getDimDisplayValue().toString(), info.getTotal());
                    }
                }

            });
        }
        // The map is returned under series1 even when no indicators were found, which gives an
        // empty chart.
        dataMap.put("series1", seriesDataMap);
        return dataMap;
    }

    @Override
    protected Boolean isRingPieChart() {
        return Boolean.TRUE;
    }

    /**
     * Picks a localized placeholder name by type; any type other than event or subscribtion gets
     * the service wording.
     */
    private ILocaleString getUnknowName(String type) {
        if ("event".equals(type)) {
            return ResManager.getLocaleString("未命名（事件不存在）", "BecInstanceByEventOrSubOrServicePieChartPlugin_1", "bos-wf-devops");
        } else if ("subscribtion".equals(type)) {
            return ResManager.getLocaleString("未命名（订阅不存在）", "BecInstanceByEventOrSubOrServicePieChartPlugin_2", "bos-wf-devops");
        } else {
            return ResManager.getLocaleString("未命名（服务不存在）", "BecInstanceByEventOrSubOrServicePieChartPlugin_3", "bos-wf-devops");
        }
    }
}
