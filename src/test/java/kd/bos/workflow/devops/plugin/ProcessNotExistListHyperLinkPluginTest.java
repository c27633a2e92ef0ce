/*
 * Drives the list plugin for bills that found no workflow through an in-memory list view. setUp
 * seeds four t_wf_notinprocess rows, and each test then formats cells, clicks links and menu
 * items, or runs the retry and designated operations. The tests check the forms, notifications,
 * jobs and logs that result. The rows are chosen so each reason, each payload shape and each retry
 * precondition occurs at least once. DataStore.reset runs before the seeding, so every test starts
 * from exactly these four rows.
 */
package kd.bos.workflow.devops.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.engine.utils.BatchOptionResult;
import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.devops.enums.ReAddressType;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.pojo.AddressParam;

class ProcessNotExistListHyperLinkPluginTest {

    /**
     * One plugin per test instance; setUp binds it to a fresh list view, so clicks and operations
     * on that view reach it.
     */
    private final ProcessNotExistListHyperLinkPlugin plugin = new ProcessNotExistListHyperLinkPlugin();

    private ListView list;

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("admin");
        // Rows 1 and 2 share bill_a and rows 3 and 4 share bill_b, which the designate test relies
        // on. Row 2 has no variables and row 3 an empty operation, which makes their retry fail.
        // Row 4's payload is not JSON.
        row(1, "bill_a", "notfind", null, "{\"a\":1}", "submit", 0);
        row(2, "bill_a", "erroraddress", "{\"data\":\"boom\"}", null, "submit", 77);
        row(3, "bill_b", "conflict", "{\"data\":[11,12,13]}", "{}", "", 0);
        row(4, "bill_b", "conflict", "not json", "{}", "submit", 0);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wf_notinprocess");
        list = new ListView(parameter);
        plugin.setView(list);
        list.open();
    }

    /**
     * Every row gets submitter 2002, a business key equal to its id as text and a bill number of
     * B-<id>; row 3, for example, has key "3" and bill number B-3.
     */
    private static void row(long id, String entity, String reason, String payload, String vars, String op, long logId) {
        DataStore.execute("INSERT INTO t_wf_notinprocess (fid, fbusinesskey, fentitynumber, fsubmitterid, ferrorreason, "
                + "fbillno, freasonpayload, foperate, fvariables, falarmmsgsendlogid) VALUES (?,?,?,2002,?,?,?,?,?,?)",
                id, "" + id, entity, reason, "B-" + id, payload, op, vars, logId);
    }

    /**
     * Runs packageData on one column as the list would while rendering row id, with value as the
     * raw cell, and returns the text the plugin formatted in its place.
     */
    private String cell(String key, long id, Object value) {
        PackageDataEvent e = new PackageDataEvent(new ColumnDesc(key),
                BusinessDataServiceHelper.loadSingle(id, "wf_notinprocess"), value);
        plugin.packageData(e);
        return String.valueOf(e.getFormatValue());
    }

    /**
     * Describes the i-th opened form: a list as its bill form id followed by its filter value, and
     * any other form by its form id alone.
     */
    private String shown(int i) {
        FormShowParameter p = list.getShownForms().get(i);
        return p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() + " "
                + ((ListShowParameter) p).getListFilterParameter().getFilter().getValue() : p.getFormId();
    }

    @Test
    void browsesReasonsAndLinks() {
        // Reasons are translated, and a conflict shows how many ids its payload lists: 3 for row
        // 3's [11,12,13] and 0 for row 4, whose payload does not parse. An alarm log id of 77
        // becomes a details link, while 0 is left as it is.
        assertEquals("无匹配的流程|寻址异常|找到3条满足条件的流程|找到0条满足条件的流程|详情|0",
                String.join("|", cell("errorreason", 1, "notfind"), cell("errorreason", 2, "erroraddress"),
                        cell("errorreason", 3, "conflict"), cell("errorreason", 4, "conflict"),
                        cell("alarmmsgsendlogid", 2, 77L), cell("alarmmsgsendlogid", 1, 0L)));

        // The bill table and the parse log are created only now: the billno click opens bill_a row
        // 1, and the row-1 reason click reads that row's parse log message.
        DataStore.execute("CREATE TABLE t_bill_a (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50))");
        DataStore.execute("INSERT INTO t_bill_a VALUES (1, 'B-1')");
        DataStore.execute("INSERT INTO t_wf_runtimeparselog (fid, fentitynumber, fbusinesskey, flogmsg) "
                + "VALUES (9, 'bill_a', '1', 'no match')");
        // The billno click is cancelled for the list and opens the bill instead. Together with the
        // four clicks after it, this appends forms 0 to 4 in click order, which the index-based
        // asserts below depend on.
        assertTrue(list.hyperLinkClick("billno", 1L).isCancel());
        list.hyperLinkClick("errorreason", 1L);
        list.hyperLinkClick("errorreason", 2L);
        list.hyperLinkClick("errorreason", 3L);
        list.hyperLinkClick("alarmmsgsendlogid", 2L);
        assertEquals("1", ((BaseShowParameter) list.getShownForms().get(0)).getPkId());
        assertEquals("bill_a", shown(0));
        FormShowParameter path = list.getShownForms().get(1);
        assertEquals("B-1", path.getCustomParams().get("billNo"));
        assertTrue(String.valueOf(path.getCustomParams().get("procedures")).contains("no match"));
        assertEquals("{\"data\":\"boom\"}", list.getShownForms().get(2).getCustomParams().get("reasonPayload"));
        // Row 3's conflict opens the process definition list filtered to its payload ids, held as
        // longs. The alarm id opens the alarm send log list filtered to 77.
        assertEquals("wf_processdefinition [11, 12, 13]|wf_alarmmsgsendlog 77", shown(3) + "|" + shown(4));
        assertEquals(List.of(11L, 12L, 13L), ((ListShowParameter) list.getShownForms().get(3))
                .getListFilterParameter().getFilter().getValue());

        // The first click passes the permission check and opens form 5. After that permission item
        // is denied, the second click opens nothing and only leaves the no-permission tip, so the
        // count stays at 6.
        plugin.itemClick(new ItemClickEvent(list, "excepted"));
        PermissionServiceHelper.deny("wf_exceptedentity", "47150e89000000ac");
        plugin.itemClick(new ItemClickEvent(list, "excepted"));
        assertEquals(6, list.getShownForms().size());
        assertEquals(List.of("您没有“例外”的“查询”权限。"), list.getTipNotifications());
    }

    @Test
    void retriesSelectedRows() {
        // Only rows 1 and 4 have both variables and an operation, so only business keys 1 and 4
        // get jobs. The first job carries the row's submitter 2002, not the current user 1001.
        list.setSelectedRows(1L, 2L, 3L, 4L);
        assertTrue(list.invokeOperation("retry").isSuccess());
        assertEquals(List.of("已重试，请稍后刷新界面。"), list.getSuccessNotifications());
        assertEquals("1,4", DataStore.select("SELECT fbusinesskey FROM t_wf_job ORDER BY fbusinesskey").stream()
                .map(r -> (String) r.get("fbusinesskey")).collect(Collectors.joining(",")));
        assertEquals(2, JobUtil.getSentJobs().size());
        assertTrue(JobUtil.getSentJobs().get(0).getJobHandlerConfiguration().contains("\"userId\":\"2002\""));
        // One log is written per selected row and keyed by bill number, including the two rows
        // that got no job.
        assertEquals("B-1,B-2,B-3,B-4,重试", LogServiceHelper.getLogs().stream().map(l -> l.getKeyWord())
                .collect(Collectors.joining(",")) + "," + LogServiceHelper.getLogs().get(0).getOpName());

        // A retry straight after the first one is refused as too frequent and sends nothing, so
        // the job count stays at 2.
        list.invokeOperation("retry");
        assertEquals(List.of("操作过于频繁，请稍后重试。"), list.getTipNotifications());
        assertEquals(2, JobUtil.getSentJobs().size());
    }

    @Test
    void retryCountsRowsWithoutVariablesOrOperateAsFailed() {
        // The same four rows go straight to the service as address params; rows 2 and 3 fail and
        // rows 1 and 4 succeed, which gives 2/2.
        List<AddressParam> params = DevopsUtils.getWorkflowDevopsService()
                .findProcessNotExistByIds(List.of(1L, 2L, 3L, 4L)).stream().map(AddressParam::from)
                .collect(Collectors.toList());
        BatchOptionResult<String> result = DevopsUtils.getWorkflowDevopsService()
                .batchRestartProcess(params, ReAddressType.RETRY);
        assertEquals("2/2", result.getSuccessCount() + "/" + result.getFailCount());
    }

    @Test
    void refusesStaleAndOversizedSelections() {
        // Id 99 is not in the table, so the whole retry is refused with the stale-data tip and row
        // 1 is not retried on its own.
        list.setSelectedRows(1L, 99L);
        assertFalse(list.invokeOperation("retry").isSuccess());
        List<Object[]> rows = new ArrayList<>();
        // Rows 5 to 101 make 101 selectable ids, one more than the limit of 100, so designated is
        // refused.
        LongStream.rangeClosed(5, 101).forEach(id -> rows.add(new Object[] {id}));
        DataStore.executeBatch("INSERT INTO t_wf_notinprocess (fid) VALUES (?)", rows);
        list.setSelectedRows(LongStream.rangeClosed(1, 101).boxed().toArray());
        assertFalse(list.invokeOperation("designated").isSuccess());
        assertEquals(List.of("数据已不存在，请刷新页面。", "最多选择100条。"), list.getTipNotifications());
        assertTrue(JobUtil.getSentJobs().isEmpty() && list.getShownForms().isEmpty());
    }

    @Test
    void designatesProcessForOneEntityType() {
        // Rows 1 and 2 are both bill_a, so the designate form opens with that entity number, and
        // closing it refreshes the list once.
        list.setSelectedRows(1L, 2L);
        list.invokeOperation("designated");
        FormShowParameter form = list.getShownForms().get(0);
        assertEquals("bill_a", form.getCustomParams().get("entityNumber"));
        FormView.findPage(form.getPageId()).close();
        assertEquals(1, list.getRefreshCount());

        // Rows 1 and 3 have different entities, so nothing opens and only the same-type tip is
        // shown.
        list.setSelectedRows(1L, 3L);
        list.invokeOperation("designated");
        assertEquals(List.of("请选择同类型单据。"), list.getTipNotifications());
        assertEquals(1, list.getShownForms().size());
        // Called directly, an unknown id yields 0 and an empty id list yields an empty string.
        assertEquals("0|", plugin.designated(List.of(99L)) + "|" + plugin.designated(List.of()));
    }
}
