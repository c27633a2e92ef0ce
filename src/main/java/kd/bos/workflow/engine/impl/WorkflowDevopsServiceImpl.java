/*
 * Implements the workflow devops service for the engine. Most methods pass their arguments
 * unchanged to the service returned by DevopsUtils.getWorkflowDevopsService(). The data-collection
 * methods first check the devops collection switch and a set of disabled indicator numbers. They
 * then turn an indicator or engine entity into IndicatorInfo records, drop those whose number is
 * disabled, and save the rest one at a time or as a batch. The disabled set is read from a cache
 * helper and is rebuilt from the indicator library only when the cached map is empty. Exceptions
 * raised while collecting are caught and logged, so they do not propagate to the caller.
 */
package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.WorkflowDevopsService;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.cache.DevopsServiceCacheHelper;
import kd.bos.workflow.devops.cmd.RegistToScheduleCheckCmd;
import kd.bos.workflow.devops.entity.DevopsIndictorLibraryEntity;
import kd.bos.workflow.devops.statisticalanalysis.DataCaptureFactory;
import kd.bos.workflow.devops.statisticalanalysis.captures.OperationRedisCacheCapture;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.process.ProcessInstData;

public class WorkflowDevopsServiceImpl implements WorkflowDevopsService {

    /**
     * Used by every catch block below, at info level for collection failures and at warn level for
     * the two lookups that return a fallback value.
     */
    private Log logger = LogFactory.getLog(WorkflowDevopsServiceImpl.class);

    public void registToScheduleCheck(Boolean isSuccess, String exception) {
        new RegistToScheduleCheckCmd(isSuccess, exception).execute();

    }

    public void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo) {
        // The record is loaded by job id from wf_schedulemqmanage, and all three status fields are
        // written to it before a single update call saves them together.
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(jobId, "wf_schedulemqmanage");
        entity.set("state", state);
        entity.set("errorcode", error);
        entity.set("errorinfo_tag", errinfo);
        SaveServiceHelper.update(entity);
    }

    /**
     * This method and the other one-line methods here add nothing of their own; they forward
     * directly to the service from DevopsUtils.
     */
    public void repairSysErrorProcessInstance() {
        DevopsUtils.getWorkflowDevopsService().repairSysErrorProcessInstance();
    }

    public void finishTestingMsgJobToMq(Long jobId) {
        DevopsUtils.getWorkflowDevopsService().finishTestingMsgJobToMq(jobId);
    }

    public void logProcessNotExist(ProcessNotExistPoJo poJo) {
       DevopsUtils.getWorkflowDevopsService().logProcessNotExist(poJo);
    }

    public void removeLog(String businessKey,String entityNumber) {
        DevopsUtils.getWorkflowDevopsService().removeLog(businessKey,entityNumber);
    }

    public void exceutionDataCollection(IndicatorInfo indicator) {
        try {
            // The switch is checked before anything else, so when collection is off no cache or
            // library lookup happens at all.
            if (!WfConfigurationUtil.isEnableDevopsDataCollected()) {
                return;
            }
            Map<String, String> disableIndicators = getDisableIndicator();
            if (WfUtils.isNotEmptyForMap(disableIndicators) && disableIndicators.containsKey(indicator.getNumber())) {
                return;
            }

            // The capture is chosen by indicator number. Only an OperationRedisCacheCapture
            // handles the indicator itself; any other result, including null, falls through to a
            // direct save.
            IDataCapture capture = DataCaptureFactory.getDataCaptureInterface(indicator.getNumber());
            if (capture instanceof OperationRedisCacheCapture) {
                ((OperationRedisCacheCapture) capture).capture(indicator);
            } else {
                // Indicators flagged as new-transaction are saved with the extra true argument,
                // and the early return stops the plain save below from also running.
                if (indicator.isNewTranstion()) {
                    DevopsUtils.getWorkflowDevopsService()
                        .saveDevopsIndicator(CaptureUtils.buildDevopsIndicatorEntity(indicator), true);
                    return;
                }
                DevopsUtils.getWorkflowDevopsService()
                    .saveDevopsIndicator(CaptureUtils.buildDevopsIndicatorEntity(indicator));
            }
        } catch (Exception e) {
            // Exceptions are logged and then swallowed, so a failed collection does not interrupt
            // the caller.
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
    }

    public void exceutionDataCollectionFromEntity(Entity entity) {
        try {
            if (WfConfigurationUtil.isEnableDevopsDataCollected()) {
                Map<String, String> disableIndicators = getDisableIndicator();
                Map<String, IDataCapture> capturesMap = DataCaptureFactory.getCapturesMap();
                // Each registered capture is offered the same entity. A null result, or an info
                // without a number, is skipped. For example, if two captures build infos numbered
                // A and B and A is disabled, only B is saved.
                capturesMap.forEach((key, capture) -> {
                    Optional.ofNullable(capture.build(entity)).ifPresent(info -> {
                        if (info.getNumber() != null) {
                            if (WfUtils.isEmptyForMap(disableIndicators)
                                || !disableIndicators.containsKey(info.getNumber())) {
                                DevopsUtils.getWorkflowDevopsService()
                                    .saveDevopsIndicator(CaptureUtils.buildDevopsIndicatorEntity(info));
                            }
                        }
                    });
                });
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
    }

    public void batchExecutionDataCollectionFromEntity(List<Entity> entities) {
        try {
            if (WfConfigurationUtil.isEnableDevopsDataCollected()) {
                Map<String, String> disableIndicators = getDisableIndicator();
                Map<String, IDataCapture> capturesMap = DataCaptureFactory.getCapturesMap();
                // Sized to the capture count as a first guess; the list grows when several
                // entities produce infos.
                List<IndicatorInfo> list = new ArrayList<>(capturesMap.size());
                // All infos are gathered before any save. If a capture throws for one entity, the
                // catch below skips the batch call, so nothing from this batch is saved.
                for (Entity entity : entities) {
                    capturesMap.forEach((key, capture) -> {
                        Optional.ofNullable(capture.build(entity)).ifPresent(info -> {
                            if (info.getNumber() != null) {
                                if (WfUtils.isEmptyForMap(disableIndicators)
                                    || !disableIndicators.containsKey(info.getNumber())) {
                                    list.add(info);
                                }
                            }
                        });
                    });
                }

                // The batch call is made even when the list is empty.
                DevopsUtils.getWorkflowDevopsService().batchSaveIndictors(list);
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
    }

    @Override
    public void batchExceutionDataCollection(List<IndicatorInfo> indicators) {
        try {
            if (WfConfigurationUtil.isEnableDevopsDataCollected()) {
                Map<String, String> disableIndicators = getDisableIndicator();
                // This keeps indicators whose number is not disabled. For example, with disabled
                // {A} and input A, B, A, only B is passed on.
                List<IndicatorInfo> enableIndicatorInfos = indicators.stream().filter(info -> {
                    if (WfUtils.isEmptyForMap(disableIndicators)
                        || !disableIndicators.containsKey(info.getNumber())) {
                        return true;
                    }

                    return false;
                }).collect(Collectors.toList());
                DevopsUtils.getWorkflowDevopsService().batchSaveIndictors(enableIndicatorInfos);
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * 获取禁用的指标
     */
    private Map<String, String> getDisableIndicator() {
        // The cache is consulted first; the library query below runs only when the cached map is
        // empty.
        Map<String, String> disableIndictors = DevopsServiceCacheHelper.getDisableIndictor();
        if (WfUtils.isEmptyForMap(disableIndictors)) {
            List<DevopsIndictorLibraryEntity> disableIndicatorEntities =
                DevopsUtils.getWorkflowDevopsService().findDisableIndicators();

            if (WfUtils.isNotEmptyForCollection(disableIndicatorEntities)) {
                // Each number is used as both key and value, since only key lookups are done.
                // Collectors.toMap throws if two entities share a number, and that exception
                // reaches the callers' catch blocks.
                disableIndictors =
                    disableIndicatorEntities.stream().collect(Collectors.toMap(DevopsIndictorLibraryEntity::getNumber,
                        DevopsIndictorLibraryEntity::getNumber));
            } else {
                // The placeholder makes the cached map non-empty, so later calls skip the library
                // query. It filters nothing unless an indicator is actually numbered "emptyMap".
                disableIndictors.put("emptyMap", "emptyMap");
            }

            DevopsServiceCacheHelper.putDisableIndictor(disableIndictors);
        }
        return disableIndictors;
    }

    public boolean needLogProcessNotExist(String entityNumber){
        try{
            // Logging is wanted only when no matching excepted entity exists. On any Throwable the
            // method returns true, so the default is to log.
            return !DevopsUtils.getWorkflowDevopsService().existExceptedEntity(entityNumber);
        }
        catch (Throwable error) {
            logger.warn(error);
            return true;
        }

    }

    public Long notifySubmitterProcessNotEntered(DynamicObject businessModel,ProcessNotExistPoJo poJo){
        try{
            return DevopsUtils.getWorkflowDevopsService().notifySubmitterProcessNotEntered(businessModel,poJo);
        }
        catch (Throwable error) {
            logger.warn(error);
            // On any failure, 0 is returned in place of the id the service would have returned.
            return 0L;
        }
    }

    public void makeProcessInst(ProcessInstData processInstData){
        DevopsUtils.getWorkflowDevopsService().makeProcessInst(processInstData);
    }

    public void sendAlarmMessage(String scene, String group, ILocaleString title, ILocaleString content, Map<String, Object> params) {
        DevopsUtils.getWorkflowDevopsService().sendAlarmMessage(scene, group, title, content, params);
    }
}
