/*
 * Tests ConditionParseProcedurePlugin, the condition-parse log search form, together with
 * ConditionParseProcedureDetailPlugin, which shows one log message. setUp creates a bill table
 * holding bill 7, numbered B-1, and registers test_bill as a bill entity, so a search can resolve
 * a bill number to its business key. log() writes parse log rows, and the open helpers pass custom
 * parameters in key/value pairs. The tests cover how the grid is filled on open and on search, how
 * base data is found by number, where each hyperlink leads, and how the detail form gets its text.
 */
package kd.bos.workflow.devops.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DataStore;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class ConditionParseProcedureTest {

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("tester");
        DataStore.execute("CREATE TABLE t_test_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50))");
        DataStore.execute("INSERT INTO t_test_bill VALUES (7, 'B-1')");
        DataStore.execute("INSERT INTO t_bos_entityobject (fid, fnumber, fmodeltype)"
                + " VALUES ('test_bill', 'test_bill', 'BillFormModel')");
    }

    /**
     * The process name is "P" plus the definition id, and the detail is "detail" plus the log id.
     * The create date is id * 1000 ms, so a higher id is always a later log.
     */
    private static void log(long id, String entity, String key, long def, long inst, String item, String op, String k) {
        DataStore.execute("INSERT INTO t_wf_conditionparselog (fid, fentitynumber, fbusinesskey, fprocessdefinitionid,"
                + " fprocessinstanceid, fprocessname, fitemname, fopname, fkey, flogmsg, flogmsgdetail, fcreatedate)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", id, entity, key, def, inst, "P" + def, item, op, k, "m" + item,
                "detail" + id, new Timestamp(id * 1000));
    }

    private static FormView open(String formId, AbstractFormPlugin plugin, Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        // Parameters are read in pairs, so an odd count would index past the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        FormView view = new FormView(p);
        plugin.setView(view);
        view.open();
        return view;
    }

    private static FormView open(Object... params) {
        return open("wf_condparseprocedure", new ConditionParseProcedurePlugin(), params);
    }

    private static List<Long> ids(FormView view) {
        return view.getModel().getEntryEntity("logentity").stream().map(r -> r.getLong("id"))
                .collect(Collectors.toList());
    }

    private static void search(FormView view, String entity, String value) {
        view.getModel().setValue("entitynumber", entity);
        view.getModel().setValue("billnoorbusinesskey", value);
        view.getControl("btnsearch").click();
    }

    @Test
    void openWithParamsFillsGrid() {
        log(1, "test_bill", "7", 10, 500, "A", "PARTICIPANT", "k_[false]");
        // The business key " 7 " is trimmed before it is matched. An entity without a key gives a
        // tip. With no parameters at all, the form opens without searching and without a tip.
        assertEquals(List.of(1L), ids(open("entitynumber", "test_bill", "billnoorbusinesskey", " 7 ")));
        FormView one = open("entitynumber", "test_bill");
        assertEquals(1, one.getTipNotifications().size());
        assertTrue(open().getTipNotifications().isEmpty());
    }

    @Test
    void searchFiltersCollapsesAndGroups() {
        // Six logs for the same bill come back as ids 1, 6 and 3. Logs 2, 4 and 5 are left out,
        // and definition 10 is listed before definition 20.
        log(1, "test_bill", "7", 10, 0, "A", "PARTICIPANT", "k_[false]");
        log(2, "test_bill", "7", 10, 0, "A", "PARTICIPANT", "k2_[false]");
        log(3, "test_bill", "7", 20, 0, "B", "START_CONDITION", "k_[false]");
        log(4, "test_bill", "7", 10, 0, "D", "SEQUENCE_FLOW", "k_[false]");
        log(5, "test_bill", "7", 10, 0, "C", "DYNAMIC_SCHEME", "s_[true]");
        log(6, "test_bill", "7", 10, 0, "A", "PARTICIPANT", "k_[false]");
        FormView view = open();
        // Searching with empty fields only gives a tip.
        view.getControl("btnsearch").click();
        assertEquals(1, view.getTipNotifications().size());
        // The bill number B-1 is resolved to business key 7. A search resets the grid to page 1
        // and reports success.
        search(view, "test_bill", "B-1");
        assertEquals(List.of(1L, 6L, 3L), ids(view));
        assertEquals(1, ((EntryGrid) view.getControl("logentity")).getPageIndex());
        assertEquals(1, view.getSuccessNotifications().size());
        // Once the permission item is denied, a search gives a tip and leaves the previous three
        // rows in the grid.
        PermissionServiceHelper.deny("wf_condparseprocedure", "47150e89000000ac");
        search(view, "test_bill", "none");
        assertEquals(2, view.getTipNotifications().size());
        assertEquals(3, ids(view).size());
    }

    @Test
    void baseDataIsRetriedByNumber() {
        // For a base-data entity the value is matched by number, so U01 finds key 42. The unknown
        // U02 empties the grid and gives a tip.
        DataStore.execute("INSERT INTO t_bos_entityobject (fid, fnumber, fmodeltype)"
                + " VALUES ('bos_user', 'bos_user', 'BaseFormModel')");
        DataStore.execute("INSERT INTO t_bos_user (fid, fnumber) VALUES (42, 'U01')");
        log(1, "bos_user", "42", 10, 0, "A", "PARTICIPANT", "k_[false]");
        FormView view = open();
        search(view, "bos_user", "U01");
        assertEquals(List.of(1L), ids(view));
        search(view, "bos_user", "U02");
        assertTrue(ids(view).isEmpty());
        assertEquals(1, view.getTipNotifications().size());
    }

    @Test
    void linksOpenConfigurationListsAndDetail() {
        // Definition 20 is an AuditFlow, 40 is a BizFlow, and 30 does not exist, which drives
        // where each processname link goes.
        DataStore.execute("INSERT INTO t_wf_procdef (fid, ftype) VALUES (20, 'AuditFlow'), (40, 'BizFlow')");
        log(1, "test_bill", "7", 10, 500, "A", "PARTICIPANT", "k_[false]");
        log(2, "test_bill", "7", 10, 0, "B", "DYNAMIC_SCHEME", "x_[123]");
        log(3, "test_bill", "7", 20, 0, "C", "START_CONDITION", "k_[false]");
        log(4, "test_bill", "7", 40, 0, "D", "START_CONDITION", "k_[false]");
        log(5, "test_bill", "7", 30, 0, "E", "START_CONDITION", "k_[false]");
        FormView view = open("entitynumber", "test_bill", "billnoorbusinesskey", "7");
        EntryGrid grid = (EntryGrid) view.getControl("logentity");
        // Row 0 has an instance, so it opens with processInstanceId 500. Row 1 is a dynamic-scheme
        // log, and 123 is parsed from the brackets of its key as schemeId. Rows 2 and 3 open the
        // wf and bpm process lists, and row 4 only gives the deleted-process tip.
        for (int i = 0; i < 5; i++) {
            grid.hyperLinkClick("processname", i);
        }
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(500L, (Long) shown.get(0).getCustomParam("processInstanceId"));
        assertEquals(123L, (Long) shown.get(1).getCustomParam("schemeId"));
        assertEquals("wf_processdefinition", ((ListShowParameter) shown.get(2)).getBillFormId());
        assertEquals("bpm_processmanage", ((ListShowParameter) shown.get(3)).getBillFormId());
        assertEquals(List.of("this process has been deleted"), view.getTipNotifications());
        // After the denial, the scheme link gives an error and writes one log entry.
        PermissionServiceHelper.deny("wf_processdefinition", "/8M2NEU9PFQV");
        grid.hyperLinkClick("processname", 1);
        assertEquals(1, view.getErrorNotifications().size());
        assertEquals(1, LogServiceHelper.getLogs().size());
        // parsedetail passes the row's stored detail as logMsg. After the logs are deleted, the
        // same click gives a tip and opens nothing.
        grid.hyperLinkClick("parsedetail", 0);
        assertEquals("wf_conditionparsedateils", shown.get(4).getFormId());
        assertEquals("detail1", shown.get(4).getCustomParam("logMsg"));
        DataStore.execute("DELETE FROM t_wf_conditionparselog");
        grid.hyperLinkClick("parsedetail", 0);
        assertEquals(5, shown.size());
        assertEquals(2, view.getTipNotifications().size());
        FormView parent = open();
        // With a parent view, the definition list opens in the parent as a new tab instead of on
        // this view.
        view.setParentView(parent);
        grid.hyperLinkClick("processname", 2);
        assertEquals(5, shown.size());
        assertEquals(ShowType.MainNewTabPage, parent.getShownForms().get(0).getOpenStyle().getShowType());
    }

    @Test
    void detailShowsMessageAndCloses() {
        log(1, "test_bill", "7", 10, 0, "A", "PARTICIPANT", "k_[false]");
        String form = "wf_conditionparsedateils";
        // A logMsg parameter is shown as given. An id instead loads that log's detail. With
        // neither, the editor is left empty, and OK closes the form.
        FormView given = open(form, new ConditionParseProcedureDetailPlugin(), "logMsg", "hello");
        assertEquals("hello", ((RichTextEditor) given.getControl("logmsg")).getText());
        FormView byId = open(form, new ConditionParseProcedureDetailPlugin(), "id", 1L);
        assertEquals("detail1", ((RichTextEditor) byId.getControl("logmsg")).getText());
        FormView none = open(form, new ConditionParseProcedureDetailPlugin());
        assertEquals("", ((RichTextEditor) none.getControl("logmsg")).getText());
        byId.getControl("btnok").click();
        assertTrue(byId.isClosed());
    }
}
