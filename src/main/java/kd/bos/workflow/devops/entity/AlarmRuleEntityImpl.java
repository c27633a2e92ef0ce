/*
 * Reads each alarm rule value from a named field of the underlying entity.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class AlarmRuleEntityImpl extends AbstractEntity implements AlarmRuleEntity {

    @Override
    public String getReceiverIds() {
        // Receiver ids come from receiver_real, not from a field named after the accessor, and
        // FindAlarmMessageReceiverCmd parses that text.
        return getString("receiver_real");
    }

    @Override
    public ILocaleString getReceiverName() {
        return getLocaleString("receivername");
    }

    @Override
    public String getChannel() {
        return getString("channel");
    }

    @Override
    public ILocaleString getChannelName() {
        return getLocaleString("channelname");
    }

    @Override
    public int getTimes() {
        return getInteger("times");
    }

    @Override
    public int getInterval() {
        return getInteger("interval");
    }
}
