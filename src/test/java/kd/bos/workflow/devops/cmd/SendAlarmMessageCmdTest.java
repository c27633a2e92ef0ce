/*
 * Checks the service's alarm sending against the alarm rules in the data store: who receives the
 * first alarm, how its send log is written, how repeats wait for the interval and stop at the
 * rule's count, and how tags and system-error texts are built. later() moves the log's
 * last-modified time back six minutes, which passes the five-minute interval without waiting. send
 * returns a message id for a first send, 0 for a repeat, and null when no rule matches the scene.
 */
package kd.bos.workflow.devops.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.WorkflowDevopsServiceImpl;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class SendAlarmMessageCmdTest {

    private final WFDevopsService service = DevopsUtils.getWorkflowDevopsService();

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("admin");
    }

    /**
     * Inserts an enabled rule with two channels, Chinese channel and receiver names, and the given
     * receivers, count and interval; a count of -1 means no limit, as the unlimited case shows.
     */
    private static void rule(long id, String scene, String receivers, int times, int interval) {
        DataStore.execute("INSERT INTO t_wf_alarmrule (fid,falarmscene,fenable,fchannel,fchannelname,freceiver_real,"
                + "freceivername,ftimes,finterval) VALUES (?,?,'1','email,wechat','{\"zh_CN\":\"邮件,微信\"}',?,"
                + "'{\"zh_CN\":\"张三\"}',?,?)", id, scene, receivers, times, interval);
    }

    private Long send(String scene, Map<String, Object> params) {
        return service.sendAlarmMessage(scene, "g1", new LocaleString("标题"), new LocaleString("内容。"), params);
    }

    private static Map<String, Object> log() {
        return DataStore.select("SELECT * FROM t_wf_alarmmsgsendlog").get(0);
    }

    private static List<MessageInfo> sent() {
        return MessageCenterServiceHelper.getSentMessages();
    }

    /** The interval has passed since the log's last send. */
    private static void later() {
        // Six minutes back is beyond the five-minute interval that every rule here uses.
        DataStore.execute("UPDATE t_wf_alarmmsgsendlog SET fmodifydate = DATEADD(MINUTE, -6, fmodifydate)");
    }

    @Test
    void firstAlarmGoesToTheRuleReceiversAndIsLogged() {
        // The receivers JSON lists user ids (the trailing comma is ignored), adds the workflow
        // admin group and adds the initiator passed in params.
        rule(1, "notfind", "{\"userids\":\"11,12,\",\"wfadmin\":true,\"initiator\":true}", 3, 5);
        DataStore.execute("INSERT INTO t_wf_admingroupuser VALUES (1,21)");
        new WorkflowDevopsServiceImpl().sendAlarmMessage("notfind", "g1", new LocaleString("标题"),
                new LocaleString("内容。"), Map.of("initiator", 31L));
        MessageInfo msg = sent().get(0);
        // 11 and 12 come from userids, 21 from the admin group and 31 from the initiator param, in
        // that order.
        assertEquals("[11, 12, 21, 31]", msg.getUserIds().toString());
        assertEquals("email,wechat", msg.getNotifyType());
        assertEquals("标题", msg.getMessageTitle().getLocaleValue());
        Map<String, Object> log = log();
        assertEquals(1L, log.get("falarmruleid"));
        assertEquals("g1", log.get("fgroup"));
        // One send out of three allowed leaves the log unfinished.
        assertEquals("unfinish", log.get("fstate"));
        assertEquals(1, log.get("ftimes"));
        // With no appnumber param the log's app number is wf.
        assertEquals("wf", log.get("fappnumber"));
        // The log keeps the rule's receiver-name JSON and stores the content as JSON keyed by
        // language.
        assertEquals("{\"zh_CN\":\"张三\"}", log.get("freceiver"));
        assertEquals("{\"zh_CN\":\"内容。\"}", log.get("fcontent"));
    }

    @Test
    void resendAfterIntervalUntilTheCount() {
        rule(1, "conflict", "11", 2, 5);
        // The first send returns the new message id.
        assertTrue(send("conflict", null) > 0);
        // Within the interval the call sends nothing and returns 0.
        assertEquals(0L, send("conflict", null));
        assertEquals(1, sent().size());
        later();
        // After the interval the second and last allowed send goes out and still returns 0; the
        // log turns complete and holds both message ids joined by commas.
        assertEquals(0L, send("conflict", null));
        assertEquals(2, sent().size());
        Map<String, Object> log = log();
        assertEquals("complete", log.get("fstate"));
        assertEquals(2, log.get("ftimes"));
        assertEquals(2, ((String) log.get("fmessageids")).split(",").length);
        // The last allowed alarm gets a suffix saying the maximum count is reached and no repeated
        // alarms will follow.
        assertEquals("内容。已达到最大报警次数，不再发送重复的报警信息，请尽快修复。", sent().get(1).getMessageContent().getLocaleValue());
        later();
        // Once the log is complete, nothing more is sent even after the interval.
        send("conflict", null);
        assertEquals(2, sent().size());

        // With count -1 there is no limit: after rule 1's log is deleted only the unlimited log
        // remains, and three sends spaced by intervals bring the total to 2 + 3 = 5 while the log
        // stays unfinished with times 3.
        rule(2, "unlimited", "11", -1, 5);
        send("unlimited", null);
        DataStore.execute("DELETE FROM t_wf_alarmmsgsendlog WHERE falarmruleid = 1");
        later();
        send("unlimited", null);
        later();
        send("unlimited", null);
        assertEquals(5, sent().size());
        assertEquals("unfinish", log().get("fstate"));
        assertEquals(3, log().get("ftimes"));
    }

    @Test
    void countOfOneCompletesAtOnceAndEventCentreSendsTagged() {
        rule(1, "conflict", "11,12", 1, 5);
        // appnumber bec tags the message with the business event centre label and is stored on the
        // log.
        send("conflict", Map.of("appnumber", "bec"));
        assertEquals("[11, 12]", sent().get(0).getUserIds().toString());
        assertEquals("业务事件中心", sent().get(0).getTag().getLocaleValue());
        assertEquals("内容。", sent().get(0).getMessageContent().getLocaleValue());
        // A count of 1 completes the log on the first send, and that single send gets no max-count
        // suffix.
        assertEquals("complete", log().get("fstate"));
        assertEquals("bec", log().get("fappnumber"));
        // A scene with no rule, or a blank scene, gives null.
        assertNull(send("other", null));
        assertNull(send(" ", null));
    }

    @Test
    void systemErrorTextIsBuiltFromTheCodes() {
        rule(1, "syserror", "11", 3, 5);
        // LinkedHashMap keeps the insertion order of the codes, which is also the order of their
        // parts in the expected text.
        Map<String, Long> codes = new LinkedHashMap<>();
        codes.put("bos.wf.schedule.serverdown", 0L);
        codes.put("bos.wf.mq.serverdown", 150000L);
        codes.put("bos.wf.mq.mqslow", 30000L);
        // Null title and content make the service build both from the errocde map; the text below
        // is the expected result for these three codes.
        service.sendAlarmMessage("syserror", "g1", null, null, Map.of("errocde", codes));
        String text = "调度服务器故障，检测消息2分钟未处理，可能mq异常或者调度异常（规则：大于30分钟），"
                + "检测消息1分钟未处理，可能mq缓慢或者调度异常（规则：1~10分钟）";
        assertEquals(text, sent().get(0).getMessageTitle().getLocaleValue());
        // The content is the title plus a closing request to contact operations staff.
        assertEquals(text + "，请联系运维人员分析处理。", sent().get(0).getMessageContent().getLocaleValue());
    }
}
