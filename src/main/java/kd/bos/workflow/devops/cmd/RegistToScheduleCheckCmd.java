package kd.bos.workflow.devops.cmd;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.devops.util.WfDevopsEntityNumberConstant;
import kd.bos.workflow.engine.impl.WorkflowDevopsServiceImpl;

/**
 * Records one check of the scheduler: the check row, the schedule state indicator the schedule card
 * shows, and on failure the system-error alarm.
 */
public class RegistToScheduleCheckCmd {

    private static final String BUNDLE = "bos-wf-devops";

    private static final String SCHEDULE_STATE = "scheduleStatae";

    private static final String SYSERROR = "syserror";

    private static final String SERVER_DOWN = "bos.wf.schedule.serverdown";

    private static final String TYPE_SCHEDULE = "schedule";

    /**
     * The test message jobs sent to MQ; a consumed one is in state finish.
     */
    private static final String TYPE_MQ = "mq";

    private static final String SUCCESS = "success";

    private static final String FAIL = "fail";

    private static final String FINISH = "finish";

    private static final long HALF_HOUR = 30 * 60 * 1000L;

    /**
     * A job waiting this many minutes makes the state block (slow) instead of busy.
     */
    private static final long BLOCK_MINUTES = 10;

    private final boolean isSuccess;

    private final String exception;

    public RegistToScheduleCheckCmd(Boolean isSuccess, String exception) {
        this.isSuccess = Boolean.TRUE.equals(isSuccess);
        this.exception = exception;
    }

    public void execute() {
        Date now = new Date();
        DynamicObject check = BusinessDataServiceHelper.newDynamicObject(WfDevopsEntityNumberConstant.WF_SCHEDULEMQMANAGE);
        check.set("type", TYPE_SCHEDULE);
        check.set("state", isSuccess ? SUCCESS : FAIL);
        check.set("errorinfo_tag", exception);
        check.set("createdate", now);
        SaveServiceHelper.save(new DynamicObject[] {check});

        new WorkflowDevopsServiceImpl().exceutionDataCollection(buildScheduleState(now));

        if (!isSuccess) {
            Map<String, Long> errorCodes = new HashMap<>(1);
            errorCodes.put(SERVER_DOWN, now.getTime() - downSince(now).getTime());
            Map<String, Object> params = new HashMap<>(1);
            params.put("errocde", errorCodes);
            DevopsUtils.getWorkflowDevopsService().sendAlarmMessage(SYSERROR, SERVER_DOWN, null, null, params);
        }
    }

    /**
     * The state: error when the check failed, else by the test message jobs of the last half hour:
     * block when one has waited 10 minutes or more, busy when one waits, else normal. The counts of
     * jobs made and consumed go with it.
     */
    private IndicatorInfo buildScheduleState(Date now) {
        DynamicObjectCollection jobs = QueryServiceHelper.query(WfDevopsEntityNumberConstant.WF_SCHEDULEMQMANAGE,
                "state,createdate", new QFilter[] {new QFilter("type", "=", TYPE_MQ),
                        new QFilter("createdate", ">=", new Date(now.getTime() - HALF_HOUR))}, "createdate");
        int consume = 0;
        Date oldestWaiting = null;
        for (DynamicObject job : jobs) {
            if (FINISH.equals(job.getString("state"))) {
                consume++;
            } else if (oldestWaiting == null) {
                oldestWaiting = job.getDate("createdate");
            }
        }
        String state;
        ILocaleString desc;
        if (!isSuccess) {
            state = "error";
            desc = ResManager.getLocaleString("调度检查失败。", "RegistToScheduleCheckCmd_0", BUNDLE);
        } else if (oldestWaiting == null) {
            state = "normal";
            desc = ResManager.getLocaleString("近30分钟生成的job均已消费。", "RegistToScheduleCheckCmd_1", BUNDLE);
        } else {
            long waited = (now.getTime() - oldestWaiting.getTime()) / 60000;
            state = waited >= BLOCK_MINUTES ? "block" : "busy";
            desc = DevopsUtils.getLocaleString("最早未消费的job已等待%s分钟。", "RegistToScheduleCheckCmd_2", BUNDLE, waited);
        }
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber(SCHEDULE_STATE);
        info.setDimValue(state);
        info.setDimDisplayValue(desc);
        info.getSpecialProperty().put("product", jobs.size());
        info.getSpecialProperty().put("consume", consume);
        return info;
    }

    /**
     * The first failed check since the last successful one.
     */
    private Date downSince(Date now) {
        String sql = "select min(fcreatedate) fdownsince from t_wf_schedulemqmanage where ftype = ? and fstate = ? "
                + "and fcreatedate > (select coalesce(max(fcreatedate), ?) from t_wf_schedulemqmanage "
                + "where ftype = ? and fstate = ?)";
        Object[] params = {TYPE_SCHEDULE, FAIL, new Timestamp(0L), TYPE_SCHEDULE, SUCCESS};
        try (DataSet ds = DB.queryDataSet("RegistToScheduleCheckCmd.downSince", DBRoute.workflow, sql, params)) {
            for (Row row : ds) {
                if (row.getDate("fdownsince") != null) {
                    return row.getDate("fdownsince");
                }
            }
        }
        return now;
    }
}
