/*
 * Checks how WorkflowDevopsServiceImpl handles a bill that was submitted but never entered a
 * process. It covers whether such a bill is logged, how the submitter is alarmed, and how the
 * not-in-process row is written, removed or turned back into a process instance. setUp empties the
 * DataStore and sets the request user to 1001/admin. It then adds user 2002, whose name is a JSON
 * locale map, and refills the shared ProcessNotExistPoJo. The tests read the first sent message,
 * job and log by index 0, so they depend on that reset running before each one.
 */
package kd.bos.workflow.engine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.ProcessNotExistReasonEnum;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.process.ProcessInstData;

class ProcessNotExistLogTest {

    /**
     * JUnit builds a new instance for every test method, so the service and the pojo are fresh
     * each time; the pojo is still changed inside a test (error reason, log id), which is why
     * setUp fills every field again.
     */
    private final WorkflowDevopsServiceImpl service = new WorkflowDevopsServiceImpl();

    private final ProcessNotExistPoJo poJo = new ProcessNotExistPoJo();

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("admin");
        // User 2002 is the submitter set below; makeProcessInst later takes that user's name from
        // the zh_CN entry of this fname JSON.
        DataStore.execute("INSERT INTO t_bos_user (fid, fname) VALUES (2002, '{\"zh_CN\":\"张三\"}')");
        poJo.setBusinessKey("555");
        poJo.setEntityNumber("bill_a");
        poJo.setEntraBillName(new LocaleString("采购单"));
        poJo.setSubmitterId(2002L);
        poJo.setErrorReason(ProcessNotExistReasonEnum.NOT_FIND);
        poJo.setOperate("submit");
        poJo.setVariables("{\"a\":1}");
    }

    @Test
    void logsNotifiesAndRemoves() {
        // Logging is wanted until the entity number appears in t_wf_exceptedentity; the row
        // inserted next switches it off for bill_a only.
        assertTrue(service.needLogProcessNotExist("bill_a"));
        DataStore.execute("INSERT INTO t_wf_exceptedentity VALUES (1, 'bill_a')");
        assertFalse(service.needLogProcessNotExist("bill_a"));

        // The 'notfind' rule's receivers name user 3003 and set initiator true, so the recipients
        // are expected as 3003 followed by submitter 2002, in that order.
        DataStore.execute("INSERT INTO t_wf_alarmrule (fid, falarmscene, fchannel, freceiver_real, ftimes) "
                + "VALUES (7, 'notfind', 'email', '{\"userids\":\"3003\",\"initiator\":true}', 3)");
        DynamicObject bill = new DynamicObject("bill_a");
        bill.set("billno", "B-01");
        // The returned id is the alarm send-log row, which is grouped under the business key 555
        // and checked against that row below.
        Long logId = service.notifySubmitterProcessNotEntered(bill, poJo);
        MessageInfo msg = MessageCenterServiceHelper.getSentMessages().get(0);
        assertEquals(List.of(3003L, 2002L), msg.getUserIds());
        assertEquals("采购单“B-01”提交后未进入流程，请在未进入流程的单据中查看原因并处理。",
                msg.getMessageContent().getLocaleValue());
        // The send-log row is found by fgroup, which carries the pojo's business key '555'.
        assertEquals(logId, DataStore.select("SELECT fid FROM t_wf_alarmmsgsendlog WHERE fgroup = '555'").get(0).get("fid"));
        // With the reason changed to CONFLICT, the same call is expected to return 0 and send
        // nothing, so the message count stays at 1.
        poJo.setErrorReason(ProcessNotExistReasonEnum.CONFLICT);
        assertEquals(0L, service.notifySubmitterProcessNotEntered(bill, poJo));
        assertEquals(1, MessageCenterServiceHelper.getSentMessages().size());

        // Linking the send-log id lets the not-in-process row be found by falarmmsgsendlogid; the
        // reason is stored in lower case as "conflict".
        poJo.setAlarmMsgSendLogId(logId);
        service.logProcessNotExist(poJo);
        assertEquals("conflict", DataStore.select("SELECT ferrorreason FROM t_wf_notinprocess WHERE fbusinesskey = '555' "
                + "AND fentitynumber = 'bill_a' AND falarmmsgsendlogid = ?", logId).get(0).get("ferrorreason"));
        service.removeLog("555", "bill_a");
        assertTrue(DataStore.select("SELECT fid FROM t_wf_notinprocess").isEmpty());
    }

    @Test
    void makeProcessInstAddressesTheBillAgain() {
        // The logged row keeps submitter 2002, and makeProcessInst is expected to run the new job
        // as that user rather than as the request user 1001/admin. It also writes one t_wf_job row
        // for the bill and an operation log named "generate process instance".
        service.logProcessNotExist(poJo);
        ProcessInstData data = new ProcessInstData();
        data.setBusinessKey("555");
        data.setEntityNumber("bill_a");
        service.makeProcessInst(data);
        String config = JobUtil.getSentJobs().get(0).getJobHandlerConfiguration();
        // The config is passed as the failure message, so a failed check prints the whole job
        // configuration.
        assertTrue(config.contains("\"userId\":\"2002\"") && config.contains("\"userName\":\"张三\""), config);
        assertEquals(1, DataStore.select("SELECT fid FROM t_wf_job WHERE fbusinesskey = '555'").size());
        assertEquals("生成流程实例", LogServiceHelper.getLogs().get(0).getOpName());
    }
}
