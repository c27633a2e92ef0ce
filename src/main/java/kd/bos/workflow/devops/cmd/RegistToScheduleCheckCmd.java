/*
 * Stores one scheduler check in three steps run in order. It saves a schedule row in the schedule
 * and MQ table, records the schedule state indicator through the devops service, and sends a
 * system-error alarm only when the check failed. The indicator also carries how many MQ test job
 * rows of that table were created in the last half hour and how many of them finished.
 */
package kd.bos.workflow.devops.cmd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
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

    private static final String FINISH = "finish";

    /**
     * 30 min × 60 s × 1000 ms = 1,800,000 ms, the look-back window for the job counts.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    private final boolean isSuccess;

    private final String exception;

    public RegistToScheduleCheckCmd(Boolean isSuccess, String exception) {
        // A null result counts as a failure, so it is saved as fail and triggers the alarm.
        this.isSuccess = Boolean.TRUE.equals(isSuccess);
        this.exception = exception;
    }

    public void execute() {
        Date now = new Date();
        // The check row gets type schedule, state success or fail, the exception text, and the
        // same now that also anchors the indicator window.
        DynamicObject check = BusinessDataServiceHelper.newDynamicObject(WfDevopsEntityNumberConstant.WF_SCHEDULEMQMANAGE);
        check.set("type", TYPE_SCHEDULE);
        check.set("state", isSuccess ? "success" : "fail");
        check.set("errorinfo_tag", exception);
        check.set("createdate", now);
        SaveServiceHelper.save(new DynamicObject[] {check});

        new WorkflowDevopsServiceImpl().exceutionDataCollection(buildScheduleState(now));

        if (!isSuccess) {
            Map<String, Long> errorCodes = new HashMap<>(1);
            errorCodes.put(SERVER_DOWN, 0L);
            Map<String, Object> params = new HashMap<>(1);
            // The server-down code, mapped to 0, travels under the key errocde, and the alarm goes
            // out with no title or content of its own.
            params.put("errocde", errorCodes);
            DevopsUtils.getWorkflowDevopsService().sendAlarmMessage(SYSERROR, SERVER_DOWN, null, null, params);
        }
    }

    /**
     * The state is error when the check failed, else normal; the counts of the test message jobs made
     * and consumed in the last half hour go with it.
     */
    private IndicatorInfo buildScheduleState(Date now) {
        // Only rows of type mq are counted, so the schedule row just saved is never among them.
        // The window starts at now minus half an hour, inclusive.
        DynamicObjectCollection jobs = QueryServiceHelper.query(WfDevopsEntityNumberConstant.WF_SCHEDULEMQMANAGE,
                "state", new QFilter[] {new QFilter("type", "=", TYPE_MQ),
                        new QFilter("createdate", ">=", new Date(now.getTime() - HALF_HOUR))});
        // Example: four mq rows in the window, three of them in state finish, give product 4 and
        // consume 3.
        long consume = jobs.stream().filter(job -> FINISH.equals(job.getString("state"))).count();
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber(SCHEDULE_STATE);
        // Either normal or error becomes the dimension value. The display text is either the
        // localized normal text or the failure text with the exception passed in.
        info.setDimValue(isSuccess ? "normal" : "error");
        info.setDimDisplayValue(isSuccess
                ? ResManager.getLocaleString("调度检查正常。", "RegistToScheduleCheckCmd_1", BUNDLE)
                : DevopsUtils.getLocaleString("调度检查失败：%s", "RegistToScheduleCheckCmd_0", BUNDLE, exception));
        info.getSpecialProperty().put("product", jobs.size());
        info.getSpecialProperty().put("consume", consume);
        return info;
    }
}
