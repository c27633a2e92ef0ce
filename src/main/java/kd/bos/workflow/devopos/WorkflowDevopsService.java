/*
 * Declares the devops operations that engine code calls, with no logic of its own. They cover
 * recording indicators singly or in batches, either from IndicatorInfo or from engine entities,
 * and logging and clearing bills that entered no process by business key and entity number. They
 * also track schedule checks and MQ test jobs, and send alarms.
 */
package kd.bos.workflow.devopos;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.process.ProcessInstData;

/**
 * The devops service the workflow engine calls: data collection, schedule and MQ health, bills that
 * entered no process, and alarms.
 */
public interface WorkflowDevopsService {

    void registToScheduleCheck(Boolean isSuccess, String exception);

    void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo);

    void repairSysErrorProcessInstance();

    void finishTestingMsgJobToMq(Long jobId);

    void logProcessNotExist(ProcessNotExistPoJo poJo);

    void removeLog(String businessKey, String entityNumber);

    void exceutionDataCollection(IndicatorInfo indicator);

    void exceutionDataCollectionFromEntity(Entity entity);

    void batchExecutionDataCollectionFromEntity(List<Entity> entities);

    void batchExceutionDataCollection(List<IndicatorInfo> indicators);

    boolean needLogProcessNotExist(String entityNumber);

    Long notifySubmitterProcessNotEntered(DynamicObject businessModel, ProcessNotExistPoJo poJo);

    void makeProcessInst(ProcessInstData processInstData);

    /**
     * RegistToScheduleCheckCmd calls this with a null title and null content and only a params
     * map, so such nulls do reach it.
     */
    void sendAlarmMessage(String scene, String group, ILocaleString title, ILocaleString content,
            Map<String, Object> params);
}
