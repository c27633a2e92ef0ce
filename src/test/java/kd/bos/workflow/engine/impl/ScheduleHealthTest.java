/*
 * Tests the scheduling-health side of WorkflowDevopsServiceImpl. It covers recording schedule
 * checks and alarming on failure, the schedule-state indicator counted from test MQ jobs, updating
 * MQ job rows, and resending stalled message jobs. In t_wf_schedulemqmanage, test MQ jobs have
 * ftype 'mq' and check results have ftype 'schedule'. setUp empties the DataStore and sets the
 * request user, so no rows, messages or jobs carry over from one test to the next.
 */
package kd.bos.workflow.engine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

class ScheduleHealthTest {

    private final WorkflowDevopsServiceImpl service = new WorkflowDevopsServiceImpl();

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("tester");
    }

    /**
     * Back-dates the creation time by minutesAgo × 60000 ms; for example, 40 gives a row 2,400,000
     * ms old, outside the half-hour the indicator counts.
     */
    private static void mqJob(long id, String state, long minutesAgo) {
        DataStore.execute("insert into t_wf_schedulemqmanage (fid, ftype, fstate, fcreatedate) values (?, 'mq', ?, ?)",
                id, state, new Timestamp(System.currentTimeMillis() - minutesAgo * 60000));
    }

    @Test
    void checksAreRecordedAndFailureAlarms() {
        // One enabled 'syserror' rule sends email to user 1001; it is the rule expected to fire
        // when a check fails.
        DataStore.execute("insert into t_wf_alarmrule (fid, falarmscene, fenable, fchannel, freceiver_real, ftimes, finterval) "
                + "values (1, 'syserror', '1', 'email', '1001', 3, 5)");
        // Jobs 11 and 12 fall inside the last half hour, giving 2 made; only 11 is finished,
        // giving 1 consumed. Job 13 is finished but 40 minutes old, so it counts for neither.
        mqJob(11, "finish", 5);
        mqJob(12, "send", 5);
        mqJob(13, "finish", 40);
        // A passing check and a failing one ("no server") each add a 'schedule' row. Only the
        // failure sends an alarm, so one message is expected. Sorting fstate descending puts
        // "success" before "fail".
        service.registToScheduleCheck(true, null);
        service.registToScheduleCheck(false, "no server");
        assertEquals(List.of(Map.of("fstate", "success"), Map.of("fstate", "fail")), DataStore.select(
                "select fstate from t_wf_schedulemqmanage where ftype = 'schedule' order by fstate desc"));
        assertEquals(1, MessageCenterServiceHelper.getSentMessages().size());
        assertEquals("调度服务器故障", MessageCenterServiceHelper.getSentMessages().get(0).getMessageTitle().get("zh_CN"));

        // The indicator number is spelled "scheduleStatae" here and in the fetch below; both calls
        // must use the same value to meet.
        DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(List.of("scheduleStatae"), 10);
        // the card reads the state, its text and the counts of test jobs made and consumed in the last half hour
        assertEquals(Map.of("normal", "调度检查正常。 2 1", "error", "调度检查失败：no server 2 1"),
                DevopsUtils.getWorkflowDevopsService().fetchIndicatorInfo("scheduleStatae", null).stream().collect(
                        Collectors.toMap(IndicatorInfo::getDimValue, i -> i.getDimDisplayValue().get("zh_CN") + " "
                                + i.getSpecialProperty("product") + " " + i.getSpecialProperty("consume"))));
    }

    @Test
    void mqJobRowsTakeStatesAndStoppedJobsAreResent() {
        mqJob(21, "send", 1);
        mqJob(22, "send", 1);
        // A failed send stores its state, error code and error text on the row;
        // finishTestingMsgJobToMq only moves row 22 to "finish".
        service.updateMsgJobToMqData(21L, "fail", "bos.wf.mq.senderror", "refused");
        service.finishTestingMsgJobToMq(22L);
        assertEquals(List.of(Map.of("fstate", "fail", "ferrorcode", "bos.wf.mq.senderror", "ferrorinfo_tag", "refused"),
                Map.of("fstate", "finish")), List.of(
                DataStore.select("select fstate, ferrorcode, ferrorinfo_tag from t_wf_schedulemqmanage where fid = 21").get(0),
                DataStore.select("select fstate from t_wf_schedulemqmanage where fid = 22").get(0)));

        // Message job 31 is 31 minutes old and job 32 is one minute old; the repair is expected to
        // resend 31 only.
        String job = "insert into t_wf_job (fid, fjobtype, fcreatedate) values (?, 'message', ?)";
        DataStore.execute(job, 31L, new Timestamp(System.currentTimeMillis() - 31 * 60000));
        DataStore.execute(job, 32L, new Timestamp(System.currentTimeMillis() - 60000));
        service.repairSysErrorProcessInstance();
        assertEquals(List.of(31L), JobUtil.getSentJobs().stream().map(JobEntity::getId).toList());
        // The recovery log records how many jobs it resent (1), and each resent job gets a detail
        // row that points back to the log's fid.
        Map<String, Object> log = DataStore.select("select fid, fjobcount from t_wf_recoversyserrorjoblog").get(0);
        assertEquals(1, log.get("fjobcount"));
        assertEquals(List.of(Map.of("flogid", log.get("fid"), "fjobid", 31L)),
                DataStore.select("select flogid, fjobid from t_wf_recoverdetails"));
    }
}
