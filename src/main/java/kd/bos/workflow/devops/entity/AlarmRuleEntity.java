/*
 * Declares read-only access to an alarm rule's receivers, channels and send limits, backed by
 * AlarmRuleEntityImpl.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * An alarm rule (wf_alarmrule): who gets the alarm of a scene, over which channels, how often.
 */
public interface AlarmRuleEntity extends Entity {

    /**
     * The stored receiver_real: the receiver dialog's JSON or a plain comma list of user ids.
     */
    String getReceiverIds();

    /**
     * The localized receiver name, kept apart from the stored receiver ids.
     */
    ILocaleString getReceiverName();

    /**
     * The stored channel code; getChannelName gives its localized name.
     */
    String getChannel();

    ILocaleString getChannelName();

    /**
     * How many times an alarm is sent, -1 for no limit.
     */
    int getTimes();

    /**
     * Minutes between two sends.
     */
    int getInterval();
}
