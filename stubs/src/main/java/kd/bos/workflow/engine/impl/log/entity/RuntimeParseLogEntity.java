// Stand-in for the workflow engine's addressing log (a row of wf_runtimeparselog): one step of finding a bill's process.
package kd.bos.workflow.engine.impl.log.entity;

import java.util.Date;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class RuntimeParseLogEntity extends AbstractEntity {

    public Long getProcessDefinitionId() {
        return getLong("processdefinitionid");
    }

    public String getProcessName() {
        return getString("processname");
    }

    public String getLogMsg() {
        return getString("logmsg");
    }

    public Date getCreateDate() {
        return getDate("createdate");
    }
}
