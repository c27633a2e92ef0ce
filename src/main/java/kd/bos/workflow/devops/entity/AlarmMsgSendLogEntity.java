/*
 * Declares the typed view of an alarm send log row, which AlarmMsgSendLogEntityImpl backs with
 * named fields. Only message ids, times, title, content, state and modify date can be read back
 * through it; the other values are only set when a log is written.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * The send log of one alarm (wf_alarmmsgsendlog): its rule, group, sent message ids and state
 * (unfinish, complete, interrupt).
 */
public interface AlarmMsgSendLogEntity extends Entity {

    void setAlarmRuleId(Long alarmRuleId);

    void setAlarmScene(String alarmScene);

    void setChannel(String channel);

    void setChannelName(ILocaleString channelName);

    String getMessageIds();

    void setMessageIds(String messageIds);

    void setGroup(String group);

    void setReceiver(ILocaleString receiver);

    /**
     * A primitive int, unlike the boxed Long ids.
     */
    int getTimes();

    void setTimes(int times);

    ILocaleString getTitle();

    void setTitle(ILocaleString title);

    ILocaleString getContent();

    void setContent(ILocaleString content);

    String getState();

    void setState(String state);

    void setAppNumber(String appNumber);

    void setCreateDate(Date createDate);

    Date getModifyDate();

    void setModifyDate(Date modifyDate);
}
