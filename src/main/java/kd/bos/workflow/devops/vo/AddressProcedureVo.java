/*
 * Read-only view of one runtime parse log row, copied field by field in fromEntity: the log
 * message becomes the step text and the log's creation date becomes its time. There are no
 * setters, so only fromEntity fills the fields.
 */
package kd.bos.workflow.devops.vo;

import java.util.Date;

import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;

/**
 * One addressing step of a bill, as the address-path form shows it.
 */
public class AddressProcedureVo {

    private Long processDefinitionId;

    private String processName;

    private String procedure;

    private Date time;

    public static AddressProcedureVo fromEntity(RuntimeParseLogEntity entity) {
        AddressProcedureVo vo = new AddressProcedureVo();
        vo.processDefinitionId = entity.getProcessDefinitionId();
        vo.processName = entity.getProcessName();
        vo.procedure = entity.getLogMsg();
        vo.time = entity.getCreateDate();
        return vo;
    }

    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcedure() {
        return procedure;
    }

    public Date getTime() {
        return time;
    }
}
