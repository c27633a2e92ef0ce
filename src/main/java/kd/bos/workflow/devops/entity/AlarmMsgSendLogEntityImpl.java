/*
 * Backs each send log accessor with one named field of the underlying entity, using
 * AbstractEntity's setValue and its typed getters. Field names are the lower-cased accessor names;
 * for example, setAlarmRuleId writes alarmruleid. A renamed field must therefore change here and
 * in the stored entity together.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class AlarmMsgSendLogEntityImpl extends AbstractEntity implements AlarmMsgSendLogEntity {

    @Override
    public void setAlarmRuleId(Long alarmRuleId) {
        setValue("alarmruleid", alarmRuleId);
    }

    @Override
    public void setAlarmScene(String alarmScene) {
        setValue("alarmscene", alarmScene);
    }

    @Override
    public void setChannel(String channel) {
        setValue("channel", channel);
    }

    @Override
    public void setChannelName(ILocaleString channelName) {
        setValue("channelname", channelName);
    }

    @Override
    public String getMessageIds() {
        return getString("messageids");
    }

    @Override
    public void setMessageIds(String messageIds) {
        // Message ids are kept as a single text value, written and read as it is.
        setValue("messageids", messageIds);
    }

    @Override
    public void setGroup(String group) {
        setValue("group", group);
    }

    @Override
    public void setReceiver(ILocaleString receiver) {
        setValue("receiver", receiver);
    }

    @Override
    public int getTimes() {
        return getInteger("times");
    }

    @Override
    public void setTimes(int times) {
        setValue("times", times);
    }

    @Override
    public ILocaleString getTitle() {
        // Title and content are localized strings, read and written as ILocaleString.
        return getLocaleString("title");
    }

    @Override
    public void setTitle(ILocaleString title) {
        setValue("title", title);
    }

    @Override
    public ILocaleString getContent() {
        return getLocaleString("content");
    }

    @Override
    public void setContent(ILocaleString content) {
        setValue("content", content);
    }

    @Override
    public String getState() {
        return getString("state");
    }

    @Override
    public void setState(String state) {
        // State text is stored as given. AlarmMsgSendLogEntityManagerImpl filters on the exact
        // value interrupt.
        setValue("state", state);
    }

    @Override
    public void setAppNumber(String appNumber) {
        setValue("appnumber", appNumber);
    }

    @Override
    public void setCreateDate(Date createDate) {
        // Create and modify dates are separate fields, and findNoInterruptLogsByRuleId orders by
        // createdate.
        setValue("createdate", createDate);
    }

    @Override
    public Date getModifyDate() {
        return getDate("modifydate");
    }

    @Override
    public void setModifyDate(Date modifyDate) {
        setValue("modifydate", modifyDate);
    }
}
