/*
 * Tests the content search feature against the in-memory DataStore. The helpers seed process
 * definitions, message templates and subscriptions, drive the list's filter search and its confirm
 * box, and read back the rows written to t_wf_content_search. setUp resets the store, sets the
 * request user and binds a fresh ContentSearchListPlugin to a wf_content_search ListView, so no
 * rows or view state carry over between tests. A search is checked when it is clicked and only
 * runs after the confirm is answered Yes. When it runs, it replaces the current user's rows of the
 * chosen resource type. Further tests cover opening a hit, marking hits handled, loading a record
 * with the ES flag on, and the scheduler task's progress form.
 */
package kd.bos.workflow.devops.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.logbill.ESDataProvider;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.devops.plugin.ContentSearchListPlugin;
import kd.bos.workflow.devops.plugin.ContentSearchPlugin;
import kd.bos.workflow.devops.task.ContentSearchTask;
import kd.bos.workflow.exception.WFException;

class ContentSearchTest {

    private ListView list;

    private ContentSearchListPlugin plugin;

    @BeforeEach
    void setUp() {
        // The reset must come first, because every helper below inserts rows that assertions
        // count. The user name set here is the owner that hit() writes and that the search later
        // clears by.
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("zhangsan");
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("wf_content_search");
        list = new ListView(p);
        plugin = new ContentSearchListPlugin();
        plugin.setView(list);
    }

    /**
     * The model JSON goes to t_wf_gebytearray under id + 100 and is linked through fresourceid, so
     * definition(1, ...) writes byte array 101. With no shapes the childShapes array is empty,
     * which still gives a definition a hit can be opened against.
     */
    private static void definition(long id, String key, String type, String enable, String... shapes) {
        DataStore.execute("insert into t_wf_gebytearray (fid, fcontent) values (?, ?)", id + 100,
                "{\"childShapes\":[" + String.join(",", shapes) + "]}");
        DataStore.execute("insert into t_wf_procdef (fid, fkey, ftype, fenable, fresourceid) values (?,?,?,?,?)",
                id, key, type, enable, id + 100);
    }

    /**
     * The name is spliced into the JSON without escaping, so test names must not contain quotes or
     * backslashes.
     */
    private static String shape(String stencil, String name) {
        return "{\"stencil\":{\"id\":\"" + stencil + "\"},\"properties\":{\"name\":\"" + name + "\"}}";
    }

    /**
     * The row is owned by the setUp user and named "R" plus its id, so hit(9, ...) is R9. The
     * status is passed through as given; the mark-done test shows "Y" is the handled state.
     */
    private static void hit(long id, String type, long resourceId, String status) {
        DataStore.execute("insert into t_wf_content_search (fid, fresource_type, fresourceid, fresourcename, fstatus,"
                + " fusername) values (?,?,?,?,?,?)", id, type, resourceId, "R" + id, status, "zhangsan");
    }

    /**
     * A null type leaves the resource_type filter unset, which exercises the missing-type check.
     * Keywords go in as an array so the single-value check can be fed two values. The click only
     * validates and raises the confirm.
     */
    private void search(String type, Object... keywords) {
        if (type != null) {
            list.getControlFilters().setFilter("resource_type", type);
        }
        list.getControlFilters().setFastFilter("keyword", keywords);
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(list));
    }

    private void find(String type, String keyword) {
        search(type, keyword);
        // Answering Yes to the pending confirm is what actually starts the search.
        list.answerConfirm(MessageBoxResult.Yes);
    }

    /**
     * Ordering by resource name lets the tests compare whole result lists as strings.
     */
    private static List<Map<String, Object>> rows(String type) {
        return DataStore.select("select * from t_wf_content_search where fresource_type = ? order by fresourcename", type);
    }

    @Test
    void searchWritesOneRowPerHitAfterClearingTheUsersRowsOfThatType() {
        // P1 matches in a node and a flow, P2 is disabled, P3 has another flow type, P4 has a
        // 92-character name, and P5 does not match. The result [P1, P4, R7] shows that only
        // enabled AuditFlow matches are written. It also shows that the user's own R9 was cleared
        // while R7, owned by another user, survived.
        definition(1, "P1", "AuditFlow", "enable", shape("UserTask", "审批"), shape("SequenceFlow", "同意审批"),
                shape("UserTask", "归档"));
        definition(2, "P2", "AuditFlow", "disable", shape("UserTask", "审批"));
        definition(3, "P3", "NoCodeFlow", "enable", shape("UserTask", "审批"));
        definition(4, "P4", "AuditFlow", "enable", shape("UserTask", "审批" + "x".repeat(90)));
        definition(5, "P5", "AuditFlow", "enable", shape("UserTask", "归档"));
        hit(9, "wf_processdefinition", 5, "D");
        hit(8, "msg_template", 5, "D");
        // Moving row 8 to another user, with a different type, checks that clearing touches
        // neither other types nor other users' rows.
        DataStore.execute("update t_wf_content_search set fusername = 'lisi' where fid = 8");
        hit(7, "wf_processdefinition", 5, "D");
        DataStore.execute("update t_wf_content_search set fusername = 'lisi' where fid = 7");

        find("wf_processdefinition", "审批");

        List<Map<String, Object>> rows = rows("wf_processdefinition");
        assertEquals("[P1, P4, R7]", rows.stream().map(r -> r.get("fresourcename")).toList().toString());
        Map<String, Object> p1 = rows.get(0);
        assertEquals(1L, ((Number) p1.get("fresourceid")).longValue());
        assertEquals("D", p1.get("fstatus"));
        // Each match becomes one labelled entry joined by CRLF, in shape order; the non-matching
        // 归档 node adds nothing.
        assertEquals("节点【审批】\r\n连线【同意审批】", p1.get("flocation"));
        assertTrue(p1.get("flocation_tag").toString().contains("\"type\" : \"SequenceFlow\""));
        assertEquals("审批", p1.get("fkeyword"));
        assertEquals("zhangsan", p1.get("fusername"));
        assertEquals(LocalDate.now(), ((Timestamp) p1.get("fopdate")).toLocalDateTime().toLocalDate());
        // The location is capped at 80 characters: "节点【审批" is 5 characters plus 75 x's, so the
        // rest of the name and the closing bracket are cut.
        assertEquals("节点【审批" + "x".repeat(75), rows.get(1).get("flocation"));
        assertEquals(1, rows("msg_template").size());
        assertEquals(1, list.getRefreshCount());
    }

    @Test
    void searchOfTheOtherResourceTypes() {
        definition(1, "P1", "AuditFlow", "enable", shape("UserTask", "审批"));
        // Only the BizFlow definition belongs to bpm_processdefinition. The template matches on
        // its zh_CN content row and takes its name from that row. S8 matches in both its
        // parameters and its failure notice, while S9 has null parameters and matches only in the
        // notice.
        definition(4, "B4", "BizFlow", "enable", shape("UserTask", "审批"));
        DataStore.execute("insert into t_msg_template (fid, fnumber) values (7, 'T7')");
        DataStore.execute("insert into t_msg_template_l values (7, '模板', 'zh_CN', '请审批'), (7, 'Tpl', 'en_US', 'x')");
        DataStore.execute("insert into t_evt_subscription values (8, 'S8', '{\"k\":\"审批\"}', '审批失败'),"
                + " (9, 'S9', null, '请审批')");

        find("bpm_processdefinition", "审批");
        find("msg_template", "审批");
        find("evt_subscription", "审批");

        List<Map<String, Object>> bpm = rows("bpm_processdefinition");
        assertEquals(1, bpm.size());
        assertEquals("B4", bpm.get(0).get("fresourcename"));
        List<Map<String, Object>> tpl = rows("msg_template");
        assertEquals(1, tpl.size());
        assertEquals("模板", tpl.get(0).get("fresourcename"));
        assertEquals("消息模板内容【zh_CN】", tpl.get(0).get("flocation"));
        List<Map<String, Object>> evt = rows("evt_subscription");
        assertEquals("[S8, S9]", evt.stream().map(r -> r.get("fresourcename")).toList().toString());
        // When both places of a subscription match, their labels are joined by a full-width
        // semicolon.
        assertEquals("服务参数；失败时通知", evt.get(0).get("flocation"));
        assertEquals("失败时通知", evt.get(1).get("flocation"));
    }

    @Test
    void searchInputIsCheckedBeforeTheConfirm() {
        // The first four calls each fail a different check: no type, two keywords, 31 characters,
        // and a denied view permission. Only the 30-character keyword reaches the confirm, so 30
        // is the inclusive limit. The confirm carries the keyword as its custom value.
        search(null, "审批");
        search("wf_processdefinition", "审批", "归档");
        search("wf_processdefinition", "x".repeat(31));
        search("wf_processdefinition", "x".repeat(30));
        PermissionServiceHelper.deny("msg_template", "47150e89000000ac");
        search("msg_template", "审批");

        assertEquals(List.of("请选择一种资源类型进行内容检索。", "关键字快速过滤只允许输入单个值。", "关键字长度需要小于等于30个字符。",
                "您没有“消息模板”的查看权限。"), list.getTipNotifications());
        assertEquals(1, list.getConfirms().size());
        assertEquals("x".repeat(30), list.getConfirms().get(0).customValue());
    }

    @Test
    void tooManyLocationsStopTheSearch() {
        // Twenty matching nodes in one definition make the task throw a WFException naming the
        // definition. The task is run directly with the same parameter keys the list passes,
        // bypassing the confirm.
        String[] shapes = new String[20];
        for (int i = 0; i < shapes.length; i++) {
            shapes[i] = shape("UserTask", "审批" + i);
        }
        definition(1, "P1", "AuditFlow", "enable", shapes);
        WFException e = assertThrows(WFException.class, () -> new ContentSearchTask().execute(RequestContext.get(),
                Map.of("resourceType", "wf_processdefinition", "keyword", "审批", "jobOwnerId", "5")));
        assertTrue(e.getMessage().contains("工作流【P1】"), e.getMessage());
        // Nothing is written when the task throws, so no partial set of hits is kept.
        assertEquals(0, rows("wf_processdefinition").size());
    }

    @Test
    void openingAHitShowsItsResource() {
        definition(1, "P1", "AuditFlow", "enable");
        definition(4, "B4", "BizFlow", "enable");
        hit(11, "wf_processdefinition", 1, "D");
        hit(12, "bpm_processdefinition", 4, "D");
        hit(13, "evt_subscription", 8, "D");
        hit(14, "msg_template", 7, "D");

        // The resourcename link is cancelled so that the plugin opens the resource itself.
        // Clicking 11 twice shows the dynamic scheme page once and activates it the second time.
        // Hit 12 opens the bpm scheme, 13 opens the subscription in a new tab with pk 8, and 14
        // opens the template modally.
        assertTrue(list.hyperLinkClick("resourcename", 11L).isCancel());
        list.hyperLinkClick("resourcename", 11L);
        list.hyperLinkClick("resourcename", 12L);
        list.hyperLinkClick("resourcename", 13L);
        list.hyperLinkClick("resourcename", 14L);
        // Row 99 does not exist and yields an error notification. The resource_type column instead
        // opens the search record itself with pk 11.
        list.hyperLinkClick("resourcename", 99L);
        list.hyperLinkClick("resource_type", 11L);
        // Denying the wf_processdefinition item also blocks the bpm hit, so both hit types are
        // checked against that entity; the tip appears and no form is shown.
        PermissionServiceHelper.deny("wf_processdefinition", "/8M2NEU9PFQV");
        list.hyperLinkClick("resourcename", 12L);

        List<FormShowParameter> shown = list.getShownForms();
        assertEquals("[wf_dynamicconfigscheme, bpm_dynamicconfigscheme, evt_subscription, msg_template, wf_content_search]",
                shown.stream().map(FormShowParameter::getFormId).toList().toString());
        assertEquals(1, ((FormView) list.getView(shown.get(0).getPageId())).getActivations());
        assertEquals(ShowType.MainNewTabPage, shown.get(2).getOpenStyle().getShowType());
        assertEquals(8L, ((BaseShowParameter) shown.get(2)).getPkId());
        assertEquals(ShowType.Modal, shown.get(3).getOpenStyle().getShowType());
        assertEquals(11L, ((BillShowParameter) shown.get(4)).getPkId());
        assertEquals(List.of("流程内容检索数据在系统中不存在，可能已经被删除。"), list.getErrorNotifications());
        assertEquals(List.of("您没有“流程动态方案配置”的权限。"), list.getTipNotifications());
    }

    @Test
    void markDoneTurnsRowsHandled() {
        // Rows 21 and 22 start pending and 23 is already handled.
        hit(21, "wf_processdefinition", 1, "D");
        hit(22, "wf_processdefinition", 2, "D");
        hit(23, "wf_processdefinition", 3, "Y");
        ItemClickEvent markDone = new ItemClickEvent(list, "mark_done");

        // The first click marks row 21 as handled. A repeat on row 21 only gives a tip. The
        // three-row click succeeds for 22 only and reports 1 success and 2 failures. The empty
        // selection asks the user to pick rows. The four clicks give three refreshes.
        list.setSelectedRows(21L);
        plugin.itemClick(markDone);
        plugin.itemClick(markDone);
        list.setSelectedRows(21L, 22L, 23L);
        plugin.itemClick(markDone);
        list.setSelectedRows();
        plugin.itemClick(markDone);

        assertEquals(List.of("标记成功。"), list.getSuccessNotifications());
        assertEquals(List.of("单据已处理。", "请选择要执行的数据。"), list.getTipNotifications());
        assertEquals(new FormView.Message("成功数量：1，失败数量：2", "单据已处理。", MessageTypes.Default),
                list.getMessages().get(0));
        assertEquals(3, DataStore.select("select * from t_wf_content_search where fstatus = 'Y'").size());
        assertEquals(3, list.getRefreshCount());
    }

    @Test
    void recordIsLoadedFromTheLogStore() {
        hit(31, "msg_template", 7, "D");
        BillShowParameter p = new BillShowParameter();
        p.setFormId("wf_content_search");
        p.setPkId(31L);
        FormView view = new FormView(p);
        LoadDataEventArgs[] loaded = new LoadDataEventArgs[1];
        // An anonymous subclass captures the load event, so the test can inspect the entity built
        // from the stored row.
        new ContentSearchPlugin() {
            @Override
            public void loadData(LoadDataEventArgs e) {
                super.loadData(e);
                loaded[0] = e;
            }
        }.setView(view);
        // enableES is a static flag, so it is reset in finally to keep it from leaking into other
        // tests.
        ESDataProvider.enableES = true;
        try {
            view.open();
        } finally {
            ESDataProvider.enableES = false;
        }
        assertEquals("msg_template", loaded[0].getDataEntity().getString("resource_type"));
        assertEquals("R31", view.getModel().getValue("resourcename"));
    }

    @Test
    void taskClickOpensTheProgressFormOnce() {
        // The search registers a scheduler task in JobForm, which the clicks below look up by id.
        find("wf_processdefinition", "审批");
        String taskId = JobForm.getTasks().get(0).getId();
        FormView main = new FormView(new FormShowParameter());

        JobForm.getTask(taskId).setStatus(TaskInfo.RUNNING);
        // For a running task, repeated clicks open the sch_taskprogress form only once, on the
        // list that started the task rather than on the main view.
        JobForm.click(taskId, main);
        JobForm.click(taskId, main);
        assertEquals(1, list.getShownForms().size());
        FormShowParameter progress = list.getShownForms().get(0);
        assertEquals("sch_taskprogress", progress.getFormId());
        assertEquals(ShowType.Modal, progress.getOpenStyle().getShowType());
        assertEquals("wf", progress.getCustomParams().get("ServiceAppId"));
        assertTrue(progress.getCustomParams().get("sch_clientjobinfo").toString().contains("ContentSearchTask"));

        // Once the list is closed, a click only leaves a message on the main view. Once the task
        // is completed, the click asks for the task to be cleared and removes it from JobForm.
        list.close();
        JobForm.click(taskId, main);
        JobForm.getTask(taskId).setStatus(TaskInfo.COMPLETED);
        assertTrue(JobForm.click(taskId, main).isClearTask());
        assertEquals("[任务页面已关闭，无法打开进度界面。, 任务已经结束。]",
                main.getMessages().stream().map(FormView.Message::message).toList().toString());
        assertTrue(JobForm.getTasks().isEmpty());
    }
}
