/*
 * Declares the typed view of a raw indicator row. It mirrors the number, dimension, count and
 * special properties of IndicatorInfo, and adds a create date and send times.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * One captured (raw) indicator (wf_devopsindicator), waiting to be aggregated.
 */
public interface DevopsIndicatorEntity extends Entity {

    String getNumber();

    void setNumber(String number);

    String getDimValue();

    void setDimValue(String dimValue);

    ILocaleString getDimDisplayValue();

    void setDimDisplayValue(ILocaleString dimDisplayValue);

    /**
     * The count this row adds, in the same role as IndicatorInfo's total.
     */
    Long getAddCount();

    void setAddCount(Long addCount);

    Date getCreateDate();

    void setCreateDate(Date createDate);

    /**
     * The special properties as JSON.
     */
    String getParams();

    void setParams(String params);

    Integer getSendTimes();

    void setSendTimes(Integer sendTimes);
}
