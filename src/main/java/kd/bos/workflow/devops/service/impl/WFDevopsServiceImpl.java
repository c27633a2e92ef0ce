/*
 * Implements the devops service by running most operations as engine commands through the
 * inherited command executor, either as inline lambdas or as command classes, so each call gets a
 * command context and its entity managers. A few methods call the platform service helpers
 * directly instead. The central flow is indicator aggregation. Captured rows and cached counts are
 * collected, plugin runs are split off to their own command, and the rest are summed per number,
 * dimension type and dimension value. Those sums are added into the stored totals, and the
 * captured rows are then deleted. No-process bills are logged, looked up, removed and re-addressed
 * through their entity manager and RestartProcessesCmd.
 */
package kd.bos.workflow.devops.service.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.BatchOptionResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.cmd.FindAlarmMessageReceiverCmd;
import kd.bos.workflow.devops.cmd.RestartProcessesCmd;
import kd.bos.workflow.devops.cmd.SavePluginDataCmd;
import kd.bos.workflow.devops.cmd.SendAlarmMessageCmd;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntity;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntityManager;
import kd.bos.workflow.devops.entity.AlarmRuleEntityManager;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntityManager;
import kd.bos.workflow.devops.entity.DevopsIndictorLibraryEntity;
import kd.bos.workflow.devops.entity.DevopsIndictorLibraryEntityManager;
import kd.bos.workflow.devops.entity.ProcessNotExistEntity;
import kd.bos.workflow.devops.entity.ProcessNotExistEntityManager;
import kd.bos.workflow.devops.enums.ReAddressType;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.statisticalanalysis.captures.OperationRedisCacheCapture;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.devops.util.WfDevopsEntityNumberConstant;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.BatchSQLInfo;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.pojo.AddressParam;
import kd.bos.workflow.engine.process.ProcessInstData;

/**
 * The one implementation of the devops service; its work runs as commands through the engine's
 * command executor.
 */
public class WFDevopsServiceImpl extends ServiceImpl implements WFDevopsService {

    /**
     * Resource bundle of the localized alarm title and content.
     */
    private static final String BUNDLE = "bos-wf-devops";

    /**
     * Send-log state that abandSendLogEntityByAlarmRuleId looks for and replaces with INTERRUPT.
     */
    private static final String UNFINISH = "unfinish";

    private static final String INTERRUPT = "interrupt";

    /**
     * State that finishTestingMsgJobToMq writes into the job record.
     */
    private static final String FINISH = "finish";

    /**
     * Minutes after which an unprocessed job counts as stopped by a system error.
     */
    private static final int SYS_ERROR_MINUTES = 30;

    /**
     * The indicator a plugin run is reported as; its special properties carry pluginno, processno,
     * duration, procdefid and jobid.
     */
    public static final String PLUGIN_EXECUTION = "pluginExecution";

    /**
     * The special property naming an indicator's dimension type.
     */
    public static final String DIMENSION_TYPE = "type";

    public WFDevopsServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Long sendAlarmMessage(String scene, String group, ILocaleString title, ILocaleString content,
            Map<String, Object> params) {
        return commandExecutor.execute(new SendAlarmMessageCmd(scene, group, title, content, params));
    }

    @Override
    public Boolean isExistSameSceneAlarmRule(String alarmScene, Long pkId) {
        return commandExecutor.execute(commandContext -> {
            QFilter filter = new QFilter("alarmscene", "=", alarmScene);
            // Without a pkId, every rule with the scene counts; with one, that rule itself is
            // excluded. Example: a scene held only by rule 5 gives false for pkId 5 and true for a
            // null pkId.
            if (pkId != null) {
                filter.and("id", "!=", pkId);
            }
            return !commandContext.getEntityManager(AlarmRuleEntityManager.class)
                    .findByQueryFilters(new QFilter[] {filter}).isEmpty();
        });
    }

    @Override
    public void abandSendLogEntityByAlarmRuleId(Long alarmRuleId) {
        commandExecutor.execute(commandContext -> {
            AlarmMsgSendLogEntityManager manager = commandContext.getEntityManager(AlarmMsgSendLogEntityManager.class);
            // Loads every unfinished log of the rule and updates each one separately, all within
            // one command.
            for (AlarmMsgSendLogEntity log : manager.findByQueryFilters(new QFilter[] {
                    new QFilter("alarmruleid", "=", alarmRuleId), new QFilter("state", "=", UNFINISH)})) {
                log.setState(INTERRUPT);
                manager.update(log);
            }
            return null;
        });
    }

    @Override
    public ProcessNotExistPoJo findProcessNotExistById(Long id) {
        return commandExecutor.execute(commandContext -> {
            ProcessNotExistEntity entity = commandContext.getEntityManager(ProcessNotExistEntityManager.class).findById(id);
            // A missing row yields null rather than an exception.
            return entity == null ? null : entity.toPoJo();
        });
    }

    @Override
    public List<ProcessNotExistPoJo> findProcessNotExistByIds(List<Long> ids) {
        // One "in" query fetches all the rows; ids with no row are simply absent, so the result
        // can be shorter than ids.
        return commandExecutor.execute(commandContext -> commandContext
                .getEntityManager(ProcessNotExistEntityManager.class)
                .findByQueryFilters(new QFilter[] {new QFilter("id", "in", ids)})
                .stream().map(ProcessNotExistEntity::toPoJo).collect(Collectors.toList()));
    }

    @Override
    public Set<String> findProcessNotExistEntityNumberById(List<Long> ids) {
        // The LinkedHashSet drops repeated entity numbers but keeps first-seen order, so rows of
        // a, b, a give [a, b]. The lookup runs as its own command through
        // findProcessNotExistByIds.
        Set<String> entityNumbers = new LinkedHashSet<>();
        findProcessNotExistByIds(ids).forEach(poJo -> entityNumbers.add(poJo.getEntityNumber()));
        return entityNumbers;
    }

    @Override
    public BatchOptionResult<String> batchRestartProcess(List<AddressParam> params, ReAddressType reAddressType) {
        return commandExecutor.execute(new RestartProcessesCmd(params, reAddressType));
    }

    @Override
    public void logProcessNotExist(ProcessNotExistPoJo poJo) {
        commandExecutor.execute(commandContext -> {
            ProcessNotExistEntityManager manager = commandContext.getEntityManager(ProcessNotExistEntityManager.class);
            // fromPoJo hands back the created entity itself, so it is filled and inserted in one
            // expression.
            manager.insert(manager.create().fromPoJo(poJo));
            return null;
        });
    }

    @Override
    public void removeLog(String businessKey, String entityNumber) {
        commandExecutor.execute(commandContext -> {
            ProcessNotExistEntityManager manager = commandContext.getEntityManager(ProcessNotExistEntityManager.class);
            // Deletes the bill's rows one at a time by id, inside the same command.
            manager.findByBusinessKey(businessKey, entityNumber).forEach(entity -> manager.delete(entity.getId()));
            return null;
        });
    }

    @Override
    public boolean existExceptedEntity(String entityNumber) {
        // Runs a plain existence query outside the command executor, so it does not join a command
        // context.
        return QueryServiceHelper.exists("wf_exceptedentity",
                new QFilter[] {new QFilter("entitynumber", "=", entityNumber)});
    }

    @Override
    public Long notifySubmitterProcessNotEntered(DynamicObject bill, ProcessNotExistPoJo poJo) {
        Map<String, Object> params = new HashMap<>(2);
        params.put(FindAlarmMessageReceiverCmd.INITIATOR, poJo.getSubmitterId());
        // A blank bill number falls back to the one TaskBehaviorUtil reads from the bill, and a
        // missing bill name falls back to the entity number, so the message text always has both
        // values.
        String billNo = StringUtils.isNotBlank(poJo.getBillno()) ? poJo.getBillno()
                : TaskBehaviorUtil.getTaskBillNo(poJo.getEntityNumber(), bill);
        String billName = poJo.getEntraBillName() == null ? poJo.getEntityNumber()
                : poJo.getEntraBillName().getLocaleValue();
        ILocaleString title = ResManager.getLocaleString("单据提交后未进入流程", "WFDevopsServiceImpl_0", BUNDLE);
        ILocaleString content = DevopsUtils.getLocaleString("%1$s“%2$s”提交后未进入流程，请在未进入流程的单据中查看原因并处理。",
                "WFDevopsServiceImpl_1", BUNDLE, billName, billNo);
        // The reason text serves as the scene and the business key as the group. A null result
        // from sendAlarmMessage becomes 0, so callers always get a number.
        Long logId = sendAlarmMessage(poJo.getErrorReason().getReason(), poJo.getBusinessKey(), title, content, params);
        return logId == null ? 0L : logId;
    }

    /**
     * Addresses the bill again from its newest logged row, as a retry does.
     */
    @Override
    public void makeProcessInst(ProcessInstData processInstData) {
        commandExecutor.execute(commandContext -> {
            List<ProcessNotExistEntity> logs = commandContext.getEntityManager(ProcessNotExistEntityManager.class)
                    .findByBusinessKey(processInstData.getBusinessKey(), processInstData.getEntityNumber());
            // A bill that was never logged as having no process is left alone.
            if (logs.isEmpty()) {
                return null;
            }
            // Only the newest row, which comes first in findByBusinessKey's order, is
            // re-addressed; the bill's older rows are not passed.
            List<AddressParam> params = Collections.singletonList(AddressParam.from(logs.get(0).toPoJo()));
            // Runs RestartProcessesCmd directly on this command's context, so the lookup and the
            // restart share one command instead of nesting a second executor call.
            return new RestartProcessesCmd(params, ReAddressType.MAKE_PROCESS_INST).execute(commandContext);
        });
    }

    @Override
    public void saveDevopsIndicator(DevopsIndicatorEntity entity) {
        commandExecutor.execute(new SaveDevopsIndicatorCmd(entity));
    }

    @Override
    public void saveDevopsIndicator(DevopsIndicatorEntity entity, boolean newTransaction) {
        if (newTransaction) {
            // transactionRequiresNew runs the save in a transaction of its own, so the indicator
            // does not depend on the outcome of the caller's transaction.
            commandExecutor.execute(commandExecutor.getDefaultConfig().transactionRequiresNew(),
                    new SaveDevopsIndicatorCmd(entity));
        } else {
            saveDevopsIndicator(entity);
        }
    }

    @Override
    public void batchSaveIndictors(List<IndicatorInfo> infos) {
        commandExecutor.execute(commandContext -> {
            // Inserts all the infos in one batch call within a single command.
            commandContext.getEntityManager(DevopsIndicatorEntityManager.class).batchInsert(infos);
            return null;
        });
    }

    @Override
    public List<DevopsIndictorLibraryEntity> findDisableIndicators() {
        return commandExecutor.execute(commandContext -> commandContext
                .getEntityManager(DevopsIndictorLibraryEntityManager.class)
                .findByQueryFilters(new QFilter[] {new QFilter("enable", "=", false)}));
    }

    @Override
    public Integer collectAndStatisticsIndicator(List<String> numbers, int limit) {
        return commandExecutor.execute(commandContext -> {
            DevopsIndicatorEntityManager manager = commandContext.getEntityManager(DevopsIndicatorEntityManager.class);
            // Takes at most limit captured rows ordered by createdate; each row's count column
            // becomes its info's total.
            DynamicObjectCollection rows = manager.findIndicatorsToCollect(null, numbers, "createdate", limit);
            List<Long> ids = new ArrayList<>(rows.size());
            List<IndicatorInfo> infos = new ArrayList<>(rows.size());
            // Keyed by identity rather than equals, so each info keeps its own row's create date
            // even when two infos compare equal; the info just added is always the last one in the
            // list.
            Map<IndicatorInfo, Date> createDates = new IdentityHashMap<>(rows.size());
            for (DynamicObject row : rows) {
                ids.add(row.getLong("id"));
                infos.add(toIndicatorInfo(row, row.getLong("count")));
                createDates.put(infos.get(infos.size() - 1), row.getDate("createdate"));
            }
            // the operation-behaviour counts kept in the cache are taken in with the stored rows
            infos.addAll(OperationRedisCacheCapture.collect(numbers));
            Map<String, IndicatorInfo> sums = new LinkedHashMap<>();
            for (IndicatorInfo info : infos) {
                if (PLUGIN_EXECUTION.equals(info.getNumber())) {
                    // Plugin runs go to SavePluginDataCmd on this same context and are left out of
                    // the sums. Their row ids are still in ids, so their captured rows are deleted
                    // as well.
                    new SavePluginDataCmd(info).execute(commandContext);
                    continue;
                }
                // A missing dimension type becomes the text "null" in the key but is stored as
                // null, so all untyped rows of a number and dimension still share one key.
                String key = info.getNumber() + '|' + info.getSpecialProperty(DIMENSION_TYPE) + '|' + info.getDimValue();
                // the newest row's display value and properties stand, and its create date (now for a
                // cached count) stamps the aggregated row, so the key with the latest row is read first
                sums.merge(key, info, (older, newer) -> {
                    // Example: totals of 2 and then 3 under one key leave the second info holding
                    // 5. A cached count for that key is merged after all the rows, so that count
                    // is the one kept, and its date falls back to now through getOrDefault.
                    newer.setTotal(older.getTotal() + newer.getTotal());
                    return newer;
                });
            }
            // Each key's merged info is written through addUpIndicator, with one load and one save
            // per key.
            sums.values().forEach(info -> addUpIndicator(info, createDates.getOrDefault(info, new Date())));
            if (!ids.isEmpty()) {
                // The captured rows are deleted only after every sum has been saved; cached counts
                // have no row id and are not deleted here.
                manager.deleteDevopsIndicatorsByIds(ids);
            }
            // The count includes cached counts and plugin runs, not just stored rows, so it can
            // exceed limit.
            return infos.size();
        });
    }

    /**
     * Adds the indicator's total into its aggregated row, by number, dimension type and dimension.
     */
    private static void addUpIndicator(IndicatorInfo info, Date modifyDate) {
        String type = Objects.toString(info.getSpecialProperty(DIMENSION_TYPE), null);
        // Loads the stored row for this number, type and dimension value, reading only id and
        // total.
        DynamicObject[] stored = BusinessDataServiceHelper.load(WfDevopsEntityNumberConstant.WF_DEVOPS_INDICATOR,
                "id,total", new QFilter[] {new QFilter("number", "=", info.getNumber()), new QFilter("type", "=", type),
                        new QFilter("dimvalue", "=", info.getDimValue())});
        // With no stored row, a new one is made and its total starts from 0.
        DynamicObject row = stored.length == 0
                ? BusinessDataServiceHelper.newDynamicObject(WfDevopsEntityNumberConstant.WF_DEVOPS_INDICATOR)
                : stored[0];
        row.set("number", info.getNumber());
        row.set("type", type);
        row.set("dimvalue", info.getDimValue());
        row.set("dimdisplayvalue", info.getDimDisplayValue());
        // Example: a stored total of 7 plus a merged total of 5 saves 12, while a new row saves 5.
        row.set("total", (stored.length == 0 ? 0L : row.getLong("total")) + info.getTotal());
        // The whole special-property map replaces the stored param, so the properties of the
        // latest info win.
        row.set("param", SerializationUtils.toJsonString(info.getSpecialProperty()));
        // modifydate carries the newest captured row's date, which is the column
        // fetchIndicatorInfo sorts by.
        row.set("modifydate", modifyDate);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    @Override
    public List<IndicatorInfo> fetchIndicatorInfo(String number, String type) {
        QFilter filter = new QFilter("number", "=", number);
        // A blank type adds no filter, so rows of every type of the number are returned.
        if (StringUtils.isNotBlank(type)) {
            filter.and("type", "=", type);
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(WfDevopsEntityNumberConstant.WF_DEVOPS_INDICATOR,
                "number,dimvalue,dimdisplayvalue,total,param", new QFilter[] {filter}, "modifydate desc");
        // The stored total column becomes each info's total, whereas collection uses the captured
        // count.
        return rows.stream().map(row -> toIndicatorInfo(row, row.getLong("total"))).collect(Collectors.toList());
    }

    private static IndicatorInfo toIndicatorInfo(DynamicObject row, long total) {
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber(row.getString("number"));
        info.setDimValue(row.getString("dimvalue"));
        info.setDimDisplayValue(row.getLocaleString("dimdisplayvalue"));
        info.setTotal(total);
        String param = row.getString("param");
        // A blank param gives an empty map, so the info always gets a map; otherwise the JSON is
        // parsed as a fastjson JSONObject, which is a Map.
        Map<String, Object> properties = StringUtils.isBlank(param) ? new HashMap<>()
                : SerializationUtils.fromJsonString(param, JSONObject.class);
        info.setSpecialProperty(properties);
        return info;
    }

    @Override
    public void finishTestingMsgJobToMq(Long jobId) {
        // Runs through the platform helpers directly rather than as a command, and only the state
        // value changes.
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(jobId, WfDevopsEntityNumberConstant.WF_SCHEDULEMQMANAGE);
        entity.set("state", FINISH);
        SaveServiceHelper.update(entity);
    }

    /**
     * Sends again the jobs left unprocessed longer than the system-error rule allows (30 minutes),
     * logging the run with the count and a detail row per job.
     */
    @Override
    public void repairSysErrorProcessInstance() {
        List<JobEntity> jobs = commandExecutor.execute(commandContext -> {
            // Example: 30 * 60 * 1000 = 1,800,000 ms, so the cut-off is 30 minutes before now; the
            // long literal keeps the product in long arithmetic.
            Date before = new Date(System.currentTimeMillis() - SYS_ERROR_MINUTES * 60 * 1000L);
            // Only the create date is filtered, so every stored job older than the cut-off counts.
            List<JobEntity> stopped = commandContext.getJobEntityManager()
                    .findByQueryFilters(new QFilter[] {new QFilter("createdate", "<", before)});
            // With no such job nothing is logged, but the empty list is still passed on below.
            if (!stopped.isEmpty()) {
                DynamicObject log = BusinessDataServiceHelper
                        .newDynamicObject(WfDevopsEntityNumberConstant.WF_RECOVERSYSERRORJOBLOG);
                log.set("jobcount", stopped.size());
                log.set("createdate", new Date());
                // The log is saved before the detail rows are built, and each detail takes its key
                // as logid.
                SaveServiceHelper.save(new DynamicObject[] {log});
                DynamicObject[] details = stopped.stream().map(job -> {
                    DynamicObject detail = BusinessDataServiceHelper
                            .newDynamicObject(WfDevopsEntityNumberConstant.WF_RECOVERDETAILS);
                    detail.set("logid", log.getPkValue());
                    detail.set("jobid", job.getId());
                    return detail;
                }).toArray(DynamicObject[]::new);
                SaveServiceHelper.save(details);
            }
            return stopped;
        });
        // Sending to MQ happens after the command has finished, outside it, with whatever jobs
        // were found.
        JobUtil.sendJobToMQ(jobs);
    }

    /**
     * Stores one captured indicator, with a row per language of its display value.
     */
    private static class SaveDevopsIndicatorCmd implements Command<Void> {

        private final DevopsIndicatorEntity entity;

        SaveDevopsIndicatorCmd(DevopsIndicatorEntity entity) {
            this.entity = entity;
        }

        @Override
        public Void execute(CommandContext commandContext) {
            // Inserted before the language rows, which take entity.getId() as their FID.
            commandContext.getEntityManager(DevopsIndicatorEntityManager.class).insert(entity);
            ILocaleString display = entity.getDimDisplayValue();
            if (display != null) {
                List<Object[]> params = new ArrayList<>(display.size());
                // Blank languages and blank texts are skipped; each remaining language gets its
                // own row with a fresh FPKID from ID.genStringId.
                display.forEach((lang, value) -> {
                    if (StringUtils.isNotBlank(lang) && StringUtils.isNotBlank(value)) {
                        params.add(new Object[] {ID.genStringId(), entity.getId(), lang, value});
                    }
                });
                if (!params.isEmpty()) {
                    // Added to the SQL session as a batch of size 500; a display value with no
                    // usable language adds nothing.
                    commandContext.getDbSqlSession().addBatchSQLInfo(new BatchSQLInfo(
                            "INSERT INTO t_wf_devopsindicator_l (FPKID, FID, FLOCALEID, FDIMDISPLAYVALUE) VALUES (?,?,?,?)",
                            params, 500));
                }
            }
            return null;
        }
    }
}
