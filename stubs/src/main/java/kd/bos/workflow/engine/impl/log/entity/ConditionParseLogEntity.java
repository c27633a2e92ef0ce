// Stand-in for the workflow engine's condition-parse log (a row of wf_conditionparselog).
package kd.bos.workflow.engine.impl.log.entity;

import java.util.Date;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** One step of parsing a condition for a bill (entity number, business key). */
public class ConditionParseLogEntity extends AbstractEntity {

    public String getProcessName() {
        return getString("processname");
    }

    public String getSuperProcessName() {
        return getString("superprocessname");
    }

    public String getItemName() {
        return getString("itemname");
    }

    public String getActivityId() {
        return getString("activityid");
    }

    /** The kind of condition, a ConditionType name. */
    public String getOpName() {
        return getString("opname");
    }

    public String getOpDesc() {
        return getString("opdesc");
    }

    public String getKey() {
        return getString("key");
    }

    public String getLogMsg() {
        return getString("logmsg");
    }

    public String getLogMsgDetail() {
        return getString("logmsgdetail");
    }

    public Long getProcessDefinitionId() {
        return getLong("processdefinitionid");
    }

    public Long getProcessInstanceId() {
        return getLong("processinstanceid");
    }

    public Date getCreateDate() {
        return getDate("createdate");
    }
}
