/*
 * Declares the devops operations of the workflow module. These cover alarm sending and rule
 * checks, and the log of bills that entered no process with retry and notification. They also
 * cover indicator capture and aggregation, and upkeep of scheduled and MQ jobs.
 */
package kd.bos.workflow.devops.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.engine.utils.BatchOptionResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.entity.DevopsIndictorLibraryEntity;
import kd.bos.workflow.devops.enums.ReAddressType;
import kd.bos.workflow.engine.pojo.AddressParam;
import kd.bos.workflow.engine.process.ProcessInstData;

/**
 * The devops service of the workflow module: alarms, bills that entered no process, indicators and
 * the schedule and MQ health.
 */
public interface WFDevopsService {

    /**
     * Sends the alarm of the scene by its rule; the new send-log id, 0 when nothing new was logged,
     * null without a scene or rule.
     */
    Long sendAlarmMessage(String scene, String group, ILocaleString title, ILocaleString content,
            Map<String, Object> params);

    /**
     * Whether another rule than pkId has the scene.
     */
    Boolean isExistSameSceneAlarmRule(String alarmScene, Long pkId);

    /**
     * The rule's unfinished send logs become interrupted, so its next alarm starts afresh.
     */
    void abandSendLogEntityByAlarmRuleId(Long alarmRuleId);

    /**
     * Null when no logged row has the id.
     */
    ProcessNotExistPoJo findProcessNotExistById(Long id);

    List<ProcessNotExistPoJo> findProcessNotExistByIds(List<Long> ids);

    /**
     * The distinct entity numbers of the logged rows, in first-seen order.
     */
    Set<String> findProcessNotExistEntityNumberById(List<Long> ids);

    BatchOptionResult<String> batchRestartProcess(List<AddressParam> params, ReAddressType reAddressType);

    /**
     * Inserts one row built from every field of the pojo.
     */
    void logProcessNotExist(ProcessNotExistPoJo poJo);

    /**
     * Deletes every logged row of the bill within that entity.
     */
    void removeLog(String businessKey, String entityNumber);

    /**
     * True when the entity number is listed in wf_exceptedentity.
     */
    boolean existExceptedEntity(String entityNumber);

    /**
     * Sends the submitter the alarm of the reason's scene; the send-log id, 0 when none.
     */
    Long notifySubmitterProcessNotEntered(DynamicObject bill, ProcessNotExistPoJo poJo);

    /**
     * Re-addresses the bill's newest logged row; a bill with no logged row is left alone.
     */
    void makeProcessInst(ProcessInstData processInstData);

    void saveDevopsIndicator(DevopsIndicatorEntity entity);

    /**
     * With newTransaction true, the indicator is saved in a transaction of its own, independent of
     * the caller's.
     */
    void saveDevopsIndicator(DevopsIndicatorEntity entity, boolean newTransaction);

    void batchSaveIndictors(List<IndicatorInfo> infos);

    List<DevopsIndictorLibraryEntity> findDisableIndicators();

    /**
     * Aggregates up to limit captured indicators of the numbers; how many were taken.
     */
    Integer collectAndStatisticsIndicator(List<String> numbers, int limit);

    /**
     * The aggregated indicators of the number, of the dimension type when one is given.
     */
    List<IndicatorInfo> fetchIndicatorInfo(String number, String type);

    /**
     * Sets the state of the job record with that id to finish.
     */
    void finishTestingMsgJobToMq(Long jobId);

    /**
     * Resends to MQ the jobs created more than 30 minutes ago, after logging them.
     */
    void repairSysErrorProcessInstance();
}
