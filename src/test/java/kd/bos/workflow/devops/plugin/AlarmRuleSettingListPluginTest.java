/*
 * Tests AlarmRuleSettingListPlugin on the workflow alarm rule list and the event alarm rule list.
 * setUp seeds a user, one rule stored with fenable '0' that names that user as its receiver, and
 * an unfinished send log for the rule. The tests invoke list operations and check both the table
 * state and the notifications, which come from the plugin's operation handling. They also cover
 * the send-log hyperlink, cell formatting and the app filter each list applies.
 */
package kd.bos.workflow.devops.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

class AlarmRuleSettingListPluginTest {

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("admin");
        DataStore.execute("INSERT INTO t_bos_user VALUES (12,12,'0','{\"zh_CN\":\"李四\"}','u12','0')");
        DataStore.execute("INSERT INTO t_wf_alarmrule (fid,falarmscene,fenable,freceiver_real,fappnumber) "
                + "VALUES (1,'syserror','0','{\"userids\":\"12\"}','wf')");
        DataStore.execute("INSERT INTO t_wf_alarmmsgsendlog (fid,falarmruleid,fstate) VALUES (7,1,'unfinish')");
    }

    /**
     * A fresh plugin is bound before open(), so its open-time logic runs for the given bill form
     * id.
     */
    private static ListView open(String billFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        ListView list = new ListView(p);
        new AlarmRuleSettingListPlugin().setView(list);
        list.open();
        return list;
    }

    /**
     * Returns the first column of the first row, so it assumes the queried table holds exactly one
     * row.
     */
    private static String state(String sql) {
        return String.valueOf(DataStore.select(sql).get(0).values().iterator().next());
    }

    @Test
    void enableDisableDeleteAndSendLogLink() {
        ListView list = open("wf_alarmrule");
        list.setSelectedRows(1L);
        // Enabling sets fenable to "1" and warns that the receiver is a disabled user, but it
        // leaves the send log unfinished.
        list.invokeOperation("enable");
        assertEquals("1", state("SELECT fenable FROM t_wf_alarmrule"));
        assertEquals("人员明细“李四（u12）”已禁用，启用后当前设置可能未生效，请谨慎操作。", list.getTipNotifications().get(0));
        assertEquals("unfinish", state("SELECT fstate FROM t_wf_alarmmsgsendlog"));

        list.setSelectedRows(1L);
        // Disabling interrupts the rule's unfinished send logs. Together with the enable above, it
        // gives two refreshes.
        list.invokeOperation("disable");
        assertEquals("0", state("SELECT fenable FROM t_wf_alarmrule"));
        assertEquals("interrupt", state("SELECT fstate FROM t_wf_alarmmsgsendlog"));
        assertEquals("[禁用成功]", list.getSuccessNotifications().toString());
        assertEquals(2, list.getRefreshCount());

        // The log is set back to unfinished so the effect of delete can be seen on its own.
        DataStore.execute("UPDATE t_wf_alarmmsgsendlog SET fstate='unfinish'");
        list.setSelectedRows(1L);
        list.invokeOperation("delete");
        assertEquals("interrupt", state("SELECT fstate FROM t_wf_alarmmsgsendlog"));

        // The sendlog link is cancelled and instead opens the send-log list, with the rule id
        // passed as the alarmRuleId custom parameter.
        assertTrue(list.hyperLinkClick("sendlog", 1L).isCancel());
        ListShowParameter shown = (ListShowParameter) list.getShownForms().get(0);
        assertEquals("wf_alarmmsgsendlog", shown.getBillFormId());
        assertEquals(1L, shown.getCustomParams().get("alarmRuleId"));
        ListView evt = open("evt_alarmrulesetting");
        evt.hyperLinkClick("sendlog", 1L);
        // The event list opens its own send-log form instead of wf_alarmmsgsendlog.
        assertEquals("evt_alarmmessagesendlog", ((ListShowParameter) evt.getShownForms().get(0)).getBillFormId());
    }

    @Test
    void cellFormatsAndAppFilter() {
        AlarmRuleSettingListPlugin plugin = new AlarmRuleSettingListPlugin();
        plugin.setView(open("evt_alarmrulesetting"));
        // A times value of "-1" is shown as 不限. The sendlog column gets fixed link text whatever
        // its value, and here it is null.
        PackageDataEvent times = new PackageDataEvent(new ColumnDesc("times"), null, new Object[] {"-1"});
        plugin.packageData(times);
        assertArrayEquals(new Object[] {"不限"}, (Object[]) times.getFormatValue());
        PackageDataEvent link = new PackageDataEvent(new ColumnDesc("sendlog"), null, null);
        plugin.packageData(link);
        assertEquals("详情", link.getFormatValue());
        SetFilterEvent filter = new SetFilterEvent(plugin);
        // On the event list the filter limits rows to appnumber bec.
        plugin.setFilter(filter);
        assertEquals("[appnumber = bec]", filter.getQFilters().toString());
    }
}
