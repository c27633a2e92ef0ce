/*
 * Opens three devops dashboard cards on blank form views and checks what they render: a bec pie
 * chart, a middleware card and a schedule card. Their inputs are seeded t_wf_indicatorinfomanage
 * rows and probe values set through ServerObservableUtils, ClientObservableUtils and ZkConfig. The
 * cards read these when they open or when a field changes, so probes and rows are set first, and a
 * card is reopened or a field changed after they change. One schedule test produces its rows
 * through WfDevopsConsumer instead of inserting them, so it covers the card and the capture path
 * together.
 */
package kd.bos.workflow.devops.plugin.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mq.MessageAcker;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.ExecutorServerInfo;
import kd.bos.schedule.next.ClientObservableUtils;
import kd.bos.schedule.server.next.ServerObservableUtils;
import kd.bos.schedule.zk.ZkConfig;
import kd.bos.workflow.devops.plugin.widgets.bec.BecInstanceByEventOrSubOrServicePieChartPlugin;
import kd.bos.workflow.devops.plugin.widgets.wf.MiddlewareCradPlugin;
import kd.bos.workflow.devops.plugin.widgets.wf.ScheduleCardPlugin;
import kd.bos.workflow.devops.statisticalanalysis.dto.WFDevopsDataInfo;
import kd.bos.workflow.devops.statisticalanalysis.mq.WfDevopsConsumer;
import kd.bos.workflow.engine.impl.WorkflowDevopsServiceImpl;

class DevopsCardTest {

    /**
     * Primary key counter for the aggregated rows; JUnit creates a new instance for each test, so
     * each test starts again from 1.
     */
    private long nextId = 1;

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("tester");
    }

    /**
     * Binds the plugin before open, so the plugin fills the controls during open and the asserts
     * can read them right away.
     */
    private static FormView open(AbstractFormPlugin plugin) {
        FormView view = new FormView(new FormShowParameter());
        plugin.setView(view);
        view.open();
        return view;
    }

    /**
     * Writes one aggregated indicator row stamped with the current time. A non-null name is stored
     * as a zh_CN localized JSON value, and a null name stays null.
     */
    private void aggregated(String number, String type, String dim, String name, long total, String param) {
        DataStore.execute("insert into t_wf_indicatorinfomanage (fid, fnumber, ftype, fdimvalue, fdimdisplayvalue, ftotal, "
                + "fparam, fmodifydate) values (?, ?, ?, ?, ?, ?, ?, current_timestamp)", nextId++, number, type, dim,
                name == null ? null : "{\"zh_CN\":\"" + name + "\"}", total, param);
    }

    /**
     * Renders the first pie series as name=value pairs in chart order.
     */
    private static String slices(FormView view) {
        PieSeries series = ((PieChart) view.getControl("piechartap")).getSeries().get(0);
        return Arrays.stream(series.getData()).map(i -> i.getName() + "=" + i.getValue()).collect(Collectors.joining(","));
    }

    @Test
    void pieChartShowsLargestTotalsAndOtherBucket() {
        // The event totals sum to 52. The other bucket appears third, where the unnamed 8 ranks,
        // and holds 15 = 8 + F's 4 + the second A's 3 + G's 0, so the two A rows are not merged.
        // Only A to E keep their own slices.
        String[] names = {"A", "B", null, "C", "D", "E", "F", "A", "G"};
        long[] totals = {10, 9, 8, 7, 6, 5, 4, 3, 0};
        for (int i = 0; i < names.length; i++) {
            aggregated("becInstanceInfoDaily", "event", "d" + i, names[i], totals[i], null);
        }
        // A row of a different type, which must neither show nor count while event is selected.
        aggregated("becInstanceInfoDaily", "subscribtion", "s", "S", 100, null);
        FormView view = open(new BecInstanceByEventOrSubOrServicePieChartPlugin());
        view.getModel().setValue("combofield", "event");
        assertEquals("A=10,B=9,其他=15,C=7,D=6,E=5", slices(view));
        PieChart chart = (PieChart) view.getControl("piechartap");
        // The title, the tooltip and the label all use the event total of 52, which leaves out the
        // subscribtion row's 100.
        assertEquals(52L, ((JSONObject) chart.getProperty("title")).get("text"));
        assertTrue(((JSONObject) chart.getProperty("tooltip")).getString("formatter").contains("/52)"));
        assertTrue(chart.getSeries().get(0).getPropValue("label").toString().contains("/52)"));
        view.getModel().setValue("combofield", "subscribtion");
        assertEquals("S=100", slices(view));
    }

    /**
     * Text and fc metadata of the three status labels, flattened as text, colour, text, colour.
     */
    private static List<Object> middleware(FormView view) {
        return List.of("exceptionalprocess", "processdefinition", "processinstance").stream()
                .flatMap(key -> Stream.of(((Label) view.getControl(key)).getText(), view.getControlMetadata(key).get("fc")))
                .collect(Collectors.toList());
    }

    @Test
    void middlewareCardShowsProbeLevels() {
        // With status (2, -1) and zk check code 1, the first label reads slow in orange and the
        // other two read error in red, while combofield stays hidden.
        ServerObservableUtils.setMiddlewareStatus(2, -1);
        ServerObservableUtils.setZkCheckCode(1);
        FormView view = open(new MiddlewareCradPlugin());
        assertEquals(List.of("慢", "#FFA940", "异常", "#F57582", "异常", "#F57582"), middleware(view));
        assertFalse(view.isVisible("combofield"));
        // With status (0, 1) and zk support off, the first two labels read uninitialised and
        // normal in blue, and flexpanelap21 is hidden.
        ServerObservableUtils.setMiddlewareStatus(0, 1);
        ZkConfig.setSupportZk(false);
        view = open(new MiddlewareCradPlugin());
        assertEquals(List.of("未初始化", "#1890FF", "正常", "#1890FF"), middleware(view).subList(0, 4));
        assertFalse(view.isVisible("flexpanelap21"));
        // Setting test to 3 and then changing combofield makes both first labels read very slow,
        // even though status (0, 1) is still set.
        view.getModel().setValue("test", "3");
        view.getModel().setValue("combofield", "x");
        assertEquals(List.of("超慢", "#FFA940", "超慢", "#FFA940"), middleware(view).subList(0, 4));
    }

    @Test
    void scheduleCardShowsIndicatorStateAndOpensBoard() {
        // A busy state row whose param holds produced and consumed job counts of 5 and 2; the
        // image tip lists these above the display name.
        aggregated("scheduleStatae", null, "busy", "忙", 1, "{\"product\":5,\"consume\":2}");
        FormView view = open(new ScheduleCardPlugin());
        Image image = (Image) view.getControl("imageap");
        assertEquals("运行繁忙", ((Label) view.getControl("labelap1")).getText());
        assertEquals("http://localhost:8080/images/pc/emotion/lcfwy_fm_168_96.png", image.getUrl());
        assertEquals("近30分钟生成job：5 \n近30分钟消费job：2 \n忙", image.getTips());
        // The detail button opens the schedule and async message board in a new main tab.
        view.getControl("btndetail").click();
        FormShowParameter board = view.getShownForms().get(0);
        assertEquals(List.of("wf_schandasyncmsgsignbord", ShowType.MainNewTabPage),
                List.of(board.getFormId(), board.getOpenStyle().getShowType()));
    }

    @Test
    void scheduleCardShowsLatestCheckOfOneCapture() throws InterruptedException {
        WorkflowDevopsServiceImpl service = new WorkflowDevopsServiceImpl();
        // Two failures around one success, with sleeps so each check gets a distinct time. The
        // card must pick the latest failure, second outage, and the capture folds the three checks
        // into error 2 and normal 1.
        for (String failure : new String[] {"first outage", null, "second outage"}) {
            service.registToScheduleCheck(failure == null, failure);
            Thread.sleep(5);
        }
        new WfDevopsConsumer().onMessage(new WFDevopsDataInfo("indictorCapture",
                Map.of("group", "g1", "numbers", List.of("scheduleStatae"))), "m1", false, new MessageAcker());
        FormView view = open(new ScheduleCardPlugin());
        assertEquals("运行异常", ((Label) view.getControl("labelap1")).getText());
        assertTrue(((Image) view.getControl("imageap")).getTips().endsWith("调度检查失败：second outage"));
        assertEquals(List.of(Map.of("fdimvalue", "error", "ftotal", 2L), Map.of("fdimvalue", "normal", "ftotal", 1L)),
                DataStore.select("select fdimvalue, ftotal from t_wf_indicatorinfomanage order by fdimvalue"));
    }

    @Test
    void scheduleCardNamesFirstFailingCheck() {
        aggregated("scheduleStatae", null, "normal", "ok", 1, "{}");
        // Every check starts out failing. Each pass reopens the card, expects the tip to name only
        // the first failing check in the order master node, executor, middleware, and then mends
        // one probe. Middleware stays failing through status (1, null) and (1, 1) and clears only
        // once zk support is off, after which the label reads normal.
        ServerObservableUtils.setScheduleServiceStarted(false);
        // A single executor built with 0 fails the executor check; adding a second one built with
        // 1 clears it.
        ClientObservableUtils.setExecutors(List.of(new ExecutorServerInfo(0)));
        ServerObservableUtils.setMiddlewareStatus(-1, 1);
        String[] expected = {"主节点异常", "执行机异常", "中间件异常", "中间件异常", "中间件异常", "运行正常"};
        Runnable[] mends = {() -> ServerObservableUtils.setScheduleServiceStarted(true),
            () -> ClientObservableUtils.setExecutors(List.of(new ExecutorServerInfo(0), new ExecutorServerInfo(1))),
            () -> ServerObservableUtils.setMiddlewareStatus(1, null),
            () -> ServerObservableUtils.setMiddlewareStatus(1, 1), () -> ZkConfig.setSupportZk(false), () -> { }};
        ServerObservableUtils.setZkCheckCode(null);
        for (int i = 0; i < expected.length; i++) {
            FormView view = open(new ScheduleCardPlugin());
            Image image = (Image) view.getControl("imageap");
            // For the first five passes the tip names the failing check; on the last pass the
            // expected text is the label itself, since a normal card is checked through its label.
            assertEquals(expected[i], i < 5 ? image.getTips() : ((Label) view.getControl("labelap1")).getText());
            assertEquals(i < 5 ? "运行异常" : "运行正常", ((Label) view.getControl("labelap1")).getText());
            mends[i].run();
        }
    }
}
