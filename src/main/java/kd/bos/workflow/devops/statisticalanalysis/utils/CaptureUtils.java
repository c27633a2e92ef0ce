/*
 * Static helpers for the indicator capture path: one reads the configuration switch for grouped
 * capture, and the other turns an IndicatorInfo into a new raw indicator row.
 */
package kd.bos.workflow.devops.statisticalanalysis.utils;

import java.util.Date;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntityImpl;
import kd.bos.workflow.engine.WfConfigurationUtil;

public class CaptureUtils {

    /**
     * Whether indicators are captured by named groups, each group by its own message.
     */
    public static boolean isEnableGroupsModel() {
        return WfConfigurationUtil.isEnableDevopsIndicatorGroupsModel();
    }

    /**
     * The raw indicator row of the info, created now and not sent yet.
     */
    public static DevopsIndicatorEntity buildDevopsIndicatorEntity(IndicatorInfo info) {
        DevopsIndicatorEntity entity = new DevopsIndicatorEntityImpl();
        entity.setNumber(info.getNumber());
        entity.setDimValue(info.getDimValue());
        entity.setDimDisplayValue(info.getDimDisplayValue());
        // The summed total of the info becomes the row's added count.
        entity.setAddCount(info.getTotal());
        // The creation date is the moment of this call, not the time the counts were gathered.
        entity.setCreateDate(new Date());
        // Special properties are stored as one JSON text, so the row keeps whatever map the
        // capture gathered.
        entity.setParams(SerializationUtils.toJsonString(info.getSpecialProperty()));
        // A send count of zero marks a row that has never been sent.
        entity.setSendTimes(0);
        return entity;
    }
}
