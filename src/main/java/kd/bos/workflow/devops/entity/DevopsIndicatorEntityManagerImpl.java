/*
 * Stores and reads devops indicator rows in wf_devopsindicator: top-N and by-id queries,
 * send-count updates, deletes, batch inserts with per-locale display values, and selection of a
 * time window of indicators to collect. findIndicatorsToCollect takes its window start from a
 * ThreadTruck value or from the earliest stored createDate. It then writes the last returned row's
 * createDate back to ThreadTruck, so the next call on the same thread resumes from there. Each
 * collection passes through notifyBecCalculateRule, which may schedule a rule calculation for the
 * previous day once the current command context closes. Inserts are queued on the command
 * context's SQL session rather than run at once.
 */
package kd.bos.workflow.devops.entity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.bec.engine.cache.EvtCacheHelper;
import kd.bos.bec.engine.devops.rule.calculate.cmd.AfterIndicatorCalculateRuleCmd;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.db.BatchSQLInfo;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandConfig;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;
import kd.bos.workflow.engine.impl.interceptor.DefaultCommandContextCloseListener;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class DevopsIndicatorEntityManagerImpl extends AbstractEntityManager<DevopsIndicatorEntity> implements DevopsIndicatorEntityManager  {

    /**
     * ThreadTruck key holding the start of the next collection window; it is written by
     * findIndicatorsToCollect and read first by getIndicatorGroupStartDate.
     */
    private static final String INDICATORGROUPSTARTDATE = "indicatorGroupStartDate";

    private static Log log =  LogFactory.getLog(DevopsIndicatorEntityManagerImpl.class);

    public DevopsIndicatorEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends DevopsIndicatorEntity> getManagedEntityClass() {
        return DevopsIndicatorEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_devopsindicator";
    }

    @Override
    public String getSelectFields() {
        return "id,number,dimvalue,dimdisplayvalue,count,createDate,param,sendtimes";
    }

    @Override
    public List<DevopsIndicatorEntity> getTopnDatas(int limit, String orderBy, String selectFields, List<QFilter> filters) {
        EntityQueryBuilder<DevopsIndicatorEntity> queryBuilder = createQueryBuilder();
        if (WfUtils.isNotEmptyForCollection(filters)) {
            queryBuilder.addFilters(filters.toArray(new QFilter[0]));
        }
        queryBuilder.setSelectFields(WfUtils.isEmpty(selectFields) ? getSelectFields() : selectFields)
                .setLimit(limit).orderBy(WfUtils.isEmpty(orderBy) ? "id" : orderBy);
        return findByQueryBuilder(queryBuilder);
    }

    public List<DevopsIndicatorEntity> findByIds(List<Long> list){
        // Builds a single "in" filter over the ids, so list must not be null.
        QFilter[] filters = {new QFilter("id", "in", list.toArray(new Object[list.size()]))};
        return findByQueryFilters(filters);
    }


    @Override
    public void batchUpdateRetryTimes(List<Object []> paramList,final int batchCount) {
        // Each paramList entry must be {sendtimes, id}, in the order of the two placeholders.
        String sql = "update t_wf_devopsindicator set fsendtimes = ? where fid = ?";
        WfDBUtils.executeBatch(sql,paramList,batchCount);
    }

    @Override
    public void deleteDevopsIndicatorsByIds(List<Long> ids) {
        String sql = "delete from t_wf_devopsindicator where fid in (?)";
        // The ids are copied into a List<Object> because that is the element type the delete
        // helper accepts.
        List<Object> list = new ArrayList<>(ids.size());
        list.addAll(ids);
        WfDBUtils.executeBatchDeleteByIn(sql,list,100,false);
    }

    @Override
    public void batchUpdateDevopsIndicatorsSendTimes(List<Long> ids) {
        // Reads each row's current send count and writes it back plus one; for example, a row with
        // sendtimes 2 is updated to 3. Ids with no stored row produce no parameter set.
        if (!ids.isEmpty()) {
            List<DevopsIndicatorEntity> entitys = this.findByIds(ids);
            List<Object[]> params = new ArrayList<>(ids.size());
            entitys.forEach(entity -> {
                params.add(new Object[] { entity.getSendTimes() + 1, entity.getId() });
            });
            String sql = "update t_wf_devopsindicator set fsendtimes = ? where fid = ?";
            WfDBUtils.executeBatch(sql, params, ids.size());
        }
    }

    @Override
    public void batchInsert(List<IndicatorInfo> indicators) {
        if (WfUtils.isNotEmptyForCollection(indicators)) {
            List<Object[]> batchParams = new ArrayList<>(indicators.size());
            // Locale rows can outnumber indicators, because one indicator adds a row for every
            // locale with a non-blank key and value.
            List<Object[]> batchParamsL = new ArrayList<>(indicators.size() * 2);
            for (IndicatorInfo indicatorInfo : indicators) {
                DevopsIndicatorEntity devopsIndicatorEntity = CaptureUtils.buildDevopsIndicatorEntity(indicatorInfo);
                Long devopsId = devopsIndicatorEntity.getId();
                // A missing or zero id is replaced by a newly generated one, so the main row and
                // its locale rows share the same key.
                if (devopsId == null || devopsId.longValue() == 0L){
                    devopsId = ID.genLongId();
                }
                // The main table's display column gets the zh_CN text, or a single space when
                // there is no display value or no zh_CN entry.
                String dimDisplayValue = " ";
                ILocaleString dimDisplay = devopsIndicatorEntity.getDimDisplayValue();
                if (dimDisplay != null && !dimDisplay.isEmpty()) {
                    dimDisplayValue = dimDisplay.getLocaleValue_zh_CN();
                    // For example, a display value with zh_CN and en_US texts yields two
                    // t_wf_devopsindicator_l rows, each with a fresh string primary key.
                    for (Map.Entry<String, String> entry : dimDisplay.entrySet()) {
                        if (StringUtils.isNotBlank(entry.getValue()) && StringUtils.isNotBlank(entry.getKey())) {
                            batchParamsL.add(new Object[]{ID.genStringId(), devopsId, entry.getKey(), entry.getValue()});
                        }
                    }
                }
                if (dimDisplayValue == null) {
                    dimDisplayValue = " ";
                }
                // The element order must match the column list of the INSERT below. A null create
                // date becomes the current time, and a null dimension value or number becomes a
                // single space.
                batchParams.add(new Object[]{devopsIndicatorEntity.getSendTimes(),
                        devopsIndicatorEntity.getParams(),
                        devopsIndicatorEntity.getCreateDate() == null ? new Date() : devopsIndicatorEntity.getCreateDate(),
                        devopsIndicatorEntity.getDimValue() == null ? " " : devopsIndicatorEntity.getDimValue(),
                        dimDisplayValue,
                        devopsIndicatorEntity.getAddCount(),
                        devopsIndicatorEntity.getNumber() == null ? " " : devopsIndicatorEntity.getNumber(),
                        devopsId});
            }
            String batchSql = "INSERT INTO t_wf_devopsindicator (fsendtimes, fparam, fcreatedate, fdimvalue, fdimdisplayvalue, fcount, fnumber, FId) VALUES (?,?,?,?,?,?,?,?)";
            // Both inserts are only added to the command context's SQL session in batches of 500
            // and run when that session executes its batches; the locale insert is skipped when no
            // locale rows were built.
            BatchSQLInfo info = new BatchSQLInfo(batchSql, batchParams, 500);
            getCommandContext().getDbSqlSession().addBatchSQLInfo(info);
            if (!batchParamsL.isEmpty()) {
                String batchSqlL = "INSERT INTO t_wf_devopsindicator_l (FPKID, FID, FLOCALEID, FDIMDISPLAYVALUE) VALUES (?,?,?,?)";
                info = new BatchSQLInfo(batchSqlL, batchParamsL, 500);
                getCommandContext().getDbSqlSession().addBatchSQLInfo(info);
            }
        }
    }

    @Override
    public DynamicObjectCollection findIndicatorsToCollect(Long pkId, List<String> numbers,String orderBy,int limit){
        Date indicatorGroupStartDate = getIndicatorGroupStartDate(numbers);
        // No stored indicators at all still reaches the rule notification, with noIndicatorsStored
        // true, before an empty result is returned.
        if (indicatorGroupStartDate == null) {
            notifyBecCalculateRule(numbers, new DynamicObjectCollection(), true);
            return new DynamicObjectCollection();
        }
        List<QFilter> filters = new ArrayList<>();
        // A positive pkId restricts the result to rows whose id is at least pkId.
        if (StringUtils.isNotBlank(pkId) && pkId > 0L) {
            filters.add(new QFilter("id", ">=", pkId));
        }
        // The window end is the start plus the configured value read as hours; for example, a
        // start at 08:00 with a value of 24 ends at 08:00 the next day. Both bounds are inclusive.
        Calendar windowEnd = Calendar.getInstance();
        windowEnd.setTime(indicatorGroupStartDate);
        int hours = WfConfigurationUtil.getDevopsIndicatorRetentionDays();
        windowEnd.add(Calendar.HOUR,hours);
        filters.add(new QFilter("createDate",">=", indicatorGroupStartDate));
        filters.add(new QFilter("createDate","<=", windowEnd.getTime()));
        if (WfUtils.isNotEmptyForCollection(numbers)) {
            filters.add(new QFilter("number", "in", numbers));
        }
        // try-with-resources closes the DataSet after its rows are copied into a plain collection.
        try (DataSet ds = ORM.create().queryDataSet("DevopsIndicatorEntityManagerImpl_findIndicatorsToCollect",
                getEntityName(), getSelectFields(), filters.toArray(new QFilter[0]),
                orderBy, limit)
        ) {
            DynamicObjectCollection dynamicObjects = ORM.create().toPlainDynamicObjectCollection(ds);
            if (WfUtils.isNotEmptyForCollection(dynamicObjects)) {
                // Saves the createDate of the last row, in the given orderBy, as the next window
                // start for this thread.
                ThreadTruck.put(INDICATORGROUPSTARTDATE, dynamicObjects.get(dynamicObjects.size()-1).getDate("createDate"));
            }
            notifyBecCalculateRule(numbers, dynamicObjects, false);
            return dynamicObjects;
        }
    }

    /**
     * Runs any failure only into the log, so a notification problem never breaks the collection
     * that called it.
     */
    private void notifyBecCalculateRule(List<String> numbers, DynamicObjectCollection dynamicObjects,boolean noIndicatorsStored) {
        try {
            // Acts only before 07:00, since any hour above 6 returns.
            if (LocalDateTime.now().getHour() > 6) {
                return;
            }
            if (!numbers.contains("becAsyncMessage")) {
                return;
            }
            LocalDateTime now = LocalDateTime.now();
            int thisDay = now.getDayOfMonth();
            // The cache lock is keyed by today's day of month, so once it is set, later calls that
            // day stop here.
            if (EvtCacheHelper.existLockId("becAsyncMessage", String.valueOf(thisDay))) {
                return;
            }
            // An empty window schedules nothing unless noIndicatorsStored marks that no indicators
            // exist at all.
            if (WfUtils.isEmptyForCollection(dynamicObjects)) {
                if (noIndicatorsStored) {
                    // A result above 0 from putLockInc claims the lock for today; only then is the
                    // calculation scheduled.
                    if (EvtCacheHelper.putLockInc("becAsyncMessage", String.valueOf(thisDay), 43200) > 0) {
                        // run the calculate rule for the previous day once the current command context closes
                        now = now.minusDays(1);
                        // The parameter names the previous day as year, two-digit month and
                        // two-digit day; on the first of a month it names the last day of the
                        // month before.
                        String param = String.format("%s%02d%02d", now.getYear(), now.getMonth().getValue(), now.getDayOfMonth());
                        Context.getCommandContext().addCloseListener(new DefaultCommandContextCloseListener("notifyBecCalculateRule") {
                            @Override
                            public void closed(CommandContext commandContext) {
                                super.closed(commandContext);
                                CommandExecutor commandExecutor = commandContext.getProcessEngineConfiguration().getCommandExecutor();
                                // transactionRequiresNew runs the rule calculation in a separate
                                // transaction after the current command context has closed.
                                CommandConfig commandConfig = commandExecutor.getDefaultConfig().transactionRequiresNew();
                                commandExecutor.execute(commandConfig, new Command<Void>() {
                                    @Override
                                    public Void execute(CommandContext commandContext) {
                                        try {
                                            new AfterIndicatorCalculateRuleCmd(param).execute(commandContext);
                                        } catch (Throwable e) {
                                            // Removing the lock on failure lets a later call on
                                            // the same day schedule the calculation again.
                                            EvtCacheHelper.removeLockId("becAsyncMessage", String.valueOf(thisDay));
                                            log.error(String.format("AfterIndicatorCalculateRuleCmd --%s", WfUtils.getExceptionStacktrace(e)));
                                        }
                                        return null;
                                    }
                                });
                            }
                        });
                    }
                }
            } else {
                // only notify when the first collected indicator was created today
                Calendar cal = Calendar.getInstance();
                // Only the day of month of the first row's createDate is compared with today's day
                // of month.
                cal.setTime(dynamicObjects.get(0).getDate("createDate"));
                int day = cal.get(Calendar.DAY_OF_MONTH);
                if (day == thisDay) {
                    if (EvtCacheHelper.putLockInc("becAsyncMessage", String.valueOf(thisDay), 86400) > 0) {
                        now = now.minusDays(1);
                        String param = String.format("%s%02d%02d", now.getYear(), now.getMonth().getValue(), now.getDayOfMonth());
                        Context.getCommandContext().addCloseListener(new DefaultCommandContextCloseListener("notifyBecCalculateRule") {
                            @Override
                            public void closed(CommandContext commandContext) {
                                super.closed(commandContext);
                                CommandExecutor commandExecutor = commandContext.getProcessEngineConfiguration().getCommandExecutor();
                                CommandConfig commandConfig = commandExecutor.getDefaultConfig().transactionRequiresNew();
                                commandExecutor.execute(commandConfig, new Command<Void>() {
                                    @Override
                                    public Void execute(CommandContext commandContext) {
                                        try {
                                            new AfterIndicatorCalculateRuleCmd(param).execute(commandContext);
                                        } catch (Throwable e) {
                                            // As in the branch above, the lock is released on
                                            // failure so the calculation can be retried the same
                                            // day.
                                            EvtCacheHelper.removeLockId("becAsyncMessage", String.valueOf(thisDay));
                                            log.error(String.format("AfterIndicatorCalculateRuleCmd1 --%s", WfUtils.getExceptionStacktrace(e)));
                                        }
                                        return null;
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            log.error(String.format("notifyBecCalculateRule --%s", WfUtils.getExceptionStacktrace(e)));
        }
    }

    private Date getIndicatorGroupStartDate(List<String> numbers) {
        // Falls back to the earliest stored createDate, limited to the given numbers when any are
        // given, and returns null when no row matches.
        return (Date) Optional.ofNullable(ThreadTruck.get(INDICATORGROUPSTARTDATE)).orElseGet(()->{
            EntityQueryBuilder<DevopsIndicatorEntity> queryBuilder = createQueryBuilder();
            if (WfUtils.isNotEmptyForCollection(numbers)) {
                queryBuilder.addFilter("number", "in", numbers);
            }
            queryBuilder.setSelectFields("createDate").orderBy("createDate").setLimit(1);
            List<DevopsIndicatorEntity> entitys = findByQueryBuilder(queryBuilder);
            if (WfUtils.isNotEmptyForCollection(entitys)) {
                return entitys.get(0).getCreateDate();
            }
            return null;
        });
    }
}
