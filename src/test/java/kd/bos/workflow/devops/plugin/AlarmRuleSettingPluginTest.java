/*
 * Tests AlarmRuleSettingPlugin, the alarm rule edit form, together with
 * AlarmMessageReceiverSettingPlugin, the receiver dialog it opens. setUp seeds four message
 * channels, three users and a rule list view. openRule makes that list the form's parent, so
 * notifications raised after a save are read from the list. The tests check that a new rule is
 * built through child dialogs and saved with normalized columns, and that an edited event rule is
 * loaded, checked for a duplicate scene and saved. They also drive the receiver dialog on its own,
 * covering its visibility flags, user filter and receiver limit.
 */
package kd.bos.workflow.devops.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.devops.plugin.alarmrulesetting.AlarmMessageReceiverSettingPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;

class AlarmRuleSettingPluginTest {

    private ListView list;

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("admin");
        // Only email and wechat of these four channels end up offered on the form.
        DataStore.execute("INSERT INTO t_msg_channel VALUES (1,'email','{\"zh_CN\":\"邮件\"}','email','1'),"
                + "(2,'sysnotice','{\"zh_CN\":\"系统\"}','sys','1'),(3,'sms','{\"zh_CN\":\"短信\"}','newshortMsg','1'),"
                + "(4,'wechat','{\"zh_CN\":\"微信\"}','im','1')");
        DataStore.execute("INSERT INTO t_bos_user VALUES (11,11,'1','{\"zh_CN\":\"张三\"}','u11','0'),"
                + "(12,12,'0','{\"zh_CN\":\"李四\"}','u12','0'),(13,13,'1','{\"zh_CN\":\"王五\"}','u13','1')");
        ListShowParameter lp = new ListShowParameter();
        lp.setBillFormId("wf_alarmrule");
        list = new ListView(lp);
    }

    /**
     * A null pk opens a new rule. The second FormView argument is always wf_alarmrule, even when
     * the event form is opened.
     */
    private FormView openRule(String formId, Long pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        FormView view = new FormView(p, "wf_alarmrule");
        view.setParentView(list);
        new AlarmRuleSettingPlugin().setView(view);
        view.open();
        return view;
    }

    /**
     * Reads the first rule row; the new-rule test saves exactly one.
     */
    private static Map<String, Object> rule() {
        return DataStore.select("SELECT * FROM t_wf_alarmrule").get(0);
    }

    @Test
    void newRuleWithReceiversFromTheDialogIsSaved() {
        FormView view = openRule("wf_alarmrule", null);
        List<ComboItem> items = ((MulComboEdit) view.getControl("channel")).getComboItems();
        assertEquals("[email, wechat]", items.stream().map(ComboItem::getValue).collect(Collectors.toList()).toString());
        // Choosing the plugin-timeout scene makes commonf7 required and retitles it. Its click
        // opens wf_plugintimeoutsetting, whose returned map supplies the shown text and is stored
        // whole in fconfig.
        view.getModel().setValue("alarmscene", "plugintimeouterror");
        TextEdit commonF7 = (TextEdit) view.getControl("commonf7");
        assertTrue(commonF7.isMustInput());
        assertEquals("插件执行超时设置", commonF7.getCaption().getLocaleValue());

        view.getControl("commonf7").click();
        FormView settings = FormView.findPage(view.getShownForms().get(0).getPageId());
        assertEquals("wf_plugintimeoutsetting", settings.getFormShowParameter().getFormId());
        settings.returnDataToParent(Map.of("execfrequency", 2, "displayvalue", Map.of("zh_CN", ">30")));
        settings.close();
        assertEquals(">30", view.getModel().getValue("commonf7"));

        // receiver_show opens the receiver dialog as the second shown form. The dialog gets its
        // plugin bound here, and OK returns users 11 and 12 to the rule.
        view.getControl("receiver_show").click();
        FormShowParameter shown = view.getShownForms().get(1);
        assertEquals("wf_alarmmsgreceiver", shown.getFormId());
        FormView dialog = FormView.findPage(shown.getPageId());
        new AlarmMessageReceiverSettingPlugin().setView(dialog);
        dialog.open();
        dialog.getModel().setValue("user", new Object[] {11L, 12L});
        dialog.getControl("btnok").click();

        // A leading comma and an unknown channel are dropped on save, leaving "email,wechat". The
        // channel names are looked up and joined in the same order.
        view.getModel().setValue("channel", ",email,bogus,wechat");
        // "nolimit" is stored as -1, and the interval text "5" is stored as the number 5.
        view.getModel().setValue("times_show", "nolimit");
        view.getModel().setValue("interval_show", "5");
        view.getModel().setValue("enable", true);
        assertTrue(view.invokeOperation("save").isSuccess());
        Map<String, Object> row = rule();
        assertEquals("email,wechat", row.get("fchannel"));
        assertEquals("{\"zh_CN\":\"邮件,微信\"}", row.get("fchannelname"));
        // The user ids keep a trailing comma, and both flags default to false when the dialog sets
        // none.
        assertEquals("{\"initiator\":false,\"userids\":\"11,12,\",\"wfadmin\":false}", row.get("freceiver_real"));
        assertEquals("{\"zh_CN\":\"张三,李四\"}", row.get("freceivername"));
        assertEquals(-1, row.get("ftimes"));
        assertEquals(5, row.get("finterval"));
        assertEquals("wf", row.get("fappnumber"));
        String config = (String) row.get("fconfig");
        assertTrue(config.contains("\"execfrequency\":2") && config.contains("\"displayvalue\":{\"zh_CN\":\">30\"}"));
        // User 12 is disabled, so saving an enabled rule leaves a tip on the parent list.
        assertEquals("人员明细“李四（u12）”已禁用，保存后启用当前设置可能未生效，请谨慎操作。", list.getTipNotifications().get(0));
    }

    @Test
    void editedRuleAbandonsItsSendLogsAndSameSceneIsRefused() {
        // Rule 1 is an event rule for scene conflict with app bec, and rule 2 is a wf rule for
        // syserror. Rule 1 has one unfinished and one completed send log.
        DataStore.execute("INSERT INTO t_wf_alarmrule (fid,falarmscene,fenable,fchannel,freceiver_real,freceivername,"
                + "ftimes,finterval,fappnumber) VALUES (1,'conflict','1','email','{\"userids\":\"12,13\"}',"
                + "'{\"zh_CN\":\"李四,王五\"}',2,4,'bec'),(2,'syserror','1','email','11','',1,1,'wf')");
        DataStore.execute("INSERT INTO t_wf_alarmmsgsendlog (fid,falarmruleid,fstate) VALUES (7,1,'unfinish'),(8,1,'complete')");
        FormView view = openRule("evt_alarmrulesetting", 1L);
        // commonf7 is hidden for this scene. The times and interval are shown as strings, and the
        // receivers are shown by name.
        assertFalse(view.isVisible("commonf7"));
        assertEquals("2", view.getModel().getValue("times_show"));
        assertEquals("4", view.getModel().getValue("interval_show"));
        assertEquals("李四,王五", view.getModel().getValue("receiver_show").toString());

        // Switching to syserror is refused even though rule 2 belongs to app wf, so the duplicate
        // check spans both apps.
        view.getModel().setValue("alarmscene", "syserror");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("已存在相同报警场景的规则,请重新设置。", view.getTipNotifications().get(0));
        view.getModel().setValue("alarmscene", "conflict");
        // The saved values differ from those shown: 9 is stored as 1, and the loaded interval 4 is
        // stored as 3. fappnumber stays bec.
        view.getModel().setValue("times_show", "9");
        assertTrue(view.invokeOperation("save").isSuccess());
        Map<String, Object> row = DataStore.select("SELECT * FROM t_wf_alarmrule WHERE fid=1").get(0);
        assertEquals(1, row.get("ftimes"));
        assertEquals(3, row.get("finterval"));
        assertEquals("bec", row.get("fappnumber"));
        // Saving an edited rule interrupts only its unfinished send logs; the completed one is
        // left as it was.
        assertEquals("[{fstate=interrupt}, {fstate=complete}]",
                DataStore.select("SELECT fstate FROM t_wf_alarmmsgsendlog ORDER BY fid").toString());
        // With two of the receivers disabled, the list gets a single combined message instead of
        // one per user.
        assertEquals("存在人员数据被禁用，请谨慎操作。", list.getMessages().get(0).message());
    }

    @Test
    void receiverDialogReturnsJsonAndRefusesTooManyUsers() {
        // The dialog is opened directly from custom parameters. isShowWfadmin false hides both the
        // initiator and the wfadmin checkboxes, even though their values are true.
        FormShowParameter p = new FormShowParameter();
        p.setFormId("wf_alarmmsgreceiver");
        p.getCustomParams().put("user", "11,13");
        p.getCustomParams().put("wfadmin", true);
        p.getCustomParams().put("initiator", true);
        p.getCustomParams().put("isShowWfadmin", false);
        FormView dialog = new FormView(p);
        new AlarmMessageReceiverSettingPlugin().setView(dialog);
        dialog.open();
        assertFalse(dialog.isVisible("initiator"));
        assertFalse(dialog.isVisible("wfadmin"));
        // The user F7 lists only users that are not forbidden.
        ListShowParameter f7 = (ListShowParameter) ((MulBasedataEdit) dialog.getControl("user")).beforeF7Select()
                .getFormShowParameter();
        assertEquals("isforbidden = false", f7.getListFilterParameter().getFilter().toString());
        // configCirculateLimit caps the number of receivers. Two users against a limit of 1 gives
        // a tip and keeps the dialog open. With a limit of 2, OK returns the JSON and the names,
        // with the initiator and admin-group labels first, and then closes the dialog.
        WfConfigurationUtil.set("configCirculateLimit", 1);
        dialog.getControl("btnok").click();
        assertEquals("当前指定“接收人”过多，最多可设置1人。如需调整人数上限可联系管理员处理。", dialog.getTipNotifications().get(0));
        assertFalse(dialog.isClosed());

        WfConfigurationUtil.set("configCirculateLimit", 2);
        dialog.getControl("btnok").click();
        Map<?, ?> data = (Map<?, ?>) dialog.getReturnedData();
        assertEquals("{\"initiator\":true,\"userids\":\"11,13,\",\"wfadmin\":true}", data.get("receiver_real"));
        assertEquals("提单人,流程数据管理分组用户,张三,王五", data.get("receivername").toString());
        assertTrue(dialog.isClosed());
    }
}
