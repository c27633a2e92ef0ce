/*
 * Backs each raw indicator accessor with one named field of the underlying entity, through
 * AbstractEntity's setValue and typed getters. Most names are the lower-cased accessor names; the
 * exceptions are noted where they occur.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class DevopsIndicatorEntityImpl extends AbstractEntity implements DevopsIndicatorEntity {

    @Override
    public String getNumber() {
        return getString("number");
    }

    @Override
    public void setNumber(String number) {
        setValue("number", number);
    }

    @Override
    public String getDimValue() {
        return getString("dimvalue");
    }

    @Override
    public void setDimValue(String dimValue) {
        setValue("dimvalue", dimValue);
    }

    @Override
    public ILocaleString getDimDisplayValue() {
        return getLocaleString("dimdisplayvalue");
    }

    @Override
    public void setDimDisplayValue(ILocaleString dimDisplayValue) {
        setValue("dimdisplayvalue", dimDisplayValue);
    }

    @Override
    public Long getAddCount() {
        // The add count lives in the field count, not addcount, so queries on this value must use
        // that name.
        return getLong("count");
    }

    @Override
    public void setAddCount(Long addCount) {
        setValue("count", addCount);
    }

    @Override
    public Date getCreateDate() {
        return getDate("createdate");
    }

    @Override
    public void setCreateDate(Date createDate) {
        setValue("createdate", createDate);
    }

    @Override
    public String getParams() {
        // Params map to the single field param, which holds the special properties as JSON text.
        return getString("param");
    }

    @Override
    public void setParams(String params) {
        setValue("param", params);
    }

    @Override
    public Integer getSendTimes() {
        return getInteger("sendtimes");
    }

    @Override
    public void setSendTimes(Integer sendTimes) {
        setValue("sendtimes", sendTimes);
    }
}
