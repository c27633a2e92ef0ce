/*
 * Feeds capture messages to WfDevopsConsumer over raw t_wf_devopsindicator rows. It checks that
 * the rows are summed into t_wf_indicatorinfomanage and then deleted, that each group gate skips a
 * message, and that batch limits leave rows behind. It also checks how the start date held on the
 * thread bounds a collection. Every message is acknowledged through the shared acker, whether it
 * was skipped or not.
 */
package kd.bos.workflow.devops.statisticalanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.dlock.DLock;
import kd.bos.mq.MessageAcker;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.devops.cache.DevopsServiceCacheHelper;
import kd.bos.workflow.devops.statisticalanalysis.dto.WFDevopsDataInfo;
import kd.bos.workflow.devops.statisticalanalysis.mq.WfDevopsConsumer;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;

class WfDevopsConsumerTest {

    private static final long HOUR = 3600000L;

    /**
     * A fixed instant in the past that all raw row creation times are measured from, so the
     * relative order of rows is set by their hour offsets.
     */
    private final long t0 = System.currentTimeMillis() - 10 * HOUR;

    private final MessageAcker acker = new MessageAcker();

    private long nextId = 1;

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("tester");
    }

    /**
     * Inserts the given number of copies of one event row, each with its own id, the given count
     * and creation time.
     */
    private void raw(int rows, String dim, long count, long at) {
        List<Object[]> params = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            params.add(new Object[] {nextId++, dim, "{\"zh_CN\":\"" + dim + "\"}", count, new Timestamp(at)});
        }
        DataStore.executeBatch("insert into t_wf_devopsindicator (fid, fnumber, fdimvalue, fdimdisplayvalue, fcount, "
                + "fcreatedate, fparam) values (?, 'becInstanceInfoDaily', ?, ?, ?, ?, '{\"type\":\"event\"}')", params);
    }

    private int left() {
        return DataStore.select("select fid from t_wf_devopsindicator").size();
    }

    /**
     * Sends a capture message for becInstanceInfoDaily under the group; the message id m-<group>
     * lets the acknowledgements be matched to sends.
     */
    private void send(String group) {
        new WfDevopsConsumer().onMessage(new WFDevopsDataInfo("indictorCapture",
                Map.of("group", group, "numbers", List.of("becInstanceInfoDaily"))), "m-" + group, false, acker);
    }

    @Test
    void captureMessageAggregatesRawIndicators() {
        // e1 has two rows of count 2 and e2 one row of count 4, so both aggregate to a total of 4.
        raw(2, "e1", 2, t0);
        raw(1, "e2", 4, t0 + 1000);
        send("g1");
        // A message of another type is acknowledged but changes nothing.
        new WfDevopsConsumer().onMessage(new WFDevopsDataInfo("other", null), "m-other", false, acker);
        assertEquals(List.of(Map.of("ftype", "event", "fdimvalue", "e1", "ftotal", 4L),
                Map.of("ftype", "event", "fdimvalue", "e2", "ftotal", 4L)),
                DataStore.select("select ftype, fdimvalue, ftotal from t_wf_indicatorinfomanage order by fdimvalue"));
        assertEquals(0, left());
        assertEquals(List.of("m-g1", "m-other"), acker.getAckedIds());
        // Once the capture ends, the group is released from the cache and the thread-held start
        // date is cleared.
        assertFalse(DevopsServiceCacheHelper.containsIndcitorsCaptureGroup("g1"));
        assertNull(ThreadTruck.get("indicatorGroupStartDate"));
    }

    @Test
    void groupGatesSkipTheMessage() {
        raw(1, "e1", 1, t0);
        // These are skipped in turn: an empty group, a group already in the cache, a group whose
        // lock is held, and g3 while the groups model is on and noGroups is cached. Only the final
        // send, with the model off, consumes the row.
        send("");
        DevopsServiceCacheHelper.putIndcitorsCaptureGroup("g1");
        send("g1");
        try (DLock lock = DLock.create(DevopsServiceCacheHelper.getWholeKey("indcitorsCaptureGroup", "g2"), "g2")) {
            lock.tryLock();
            send("g2");
        }
        DevopsServiceCacheHelper.putIndcitorsCaptureGroup("noGroups");
        WfConfigurationUtil.set("enableDevopsIndicatorGroupsModel", true);
        send("g3");
        assertEquals(1, left());
        WfConfigurationUtil.set("enableDevopsIndicatorGroupsModel", false);
        send("g3");
        assertEquals(0, left());
        // All five messages are acknowledged, including the four that were skipped.
        assertEquals(5, acker.getAckedIds().size());
    }

    @Test
    void batchesStopAtTheAllowedCount() {
        raw(5, "e1", 1, t0);
        // With an overall allowance of 4, fetched 2 at a time, two batches take 4 of the 5 rows
        // and the fifth row stays.
        WfConfigurationUtil.set("allowQueryDevopsIndicatorCount", 4);
        WfConfigurationUtil.set("allowOnceQueryDevopsIndicatorCount", 2);
        send("g1");
        assertEquals(1, left());
        // a batch holds at most 5000: one batch of 5000 is allowed, and one row is left
        raw(5000, "e1", 1, t0);
        WfConfigurationUtil.set("allowQueryDevopsIndicatorCount", 5000);
        WfConfigurationUtil.set("allowOnceQueryDevopsIndicatorCount", 6000);
        send("g1");
        assertEquals(1, left());
        // The e1 total is the earlier 4 plus these 5000, which leaves one row behind.
        assertEquals(5004L, DataStore.select("select ftotal from t_wf_indicatorinfomanage").get(0).get("ftotal"));
    }

    @Test
    void collectionWindowStartsAtThreadHeldDate() {
        raw(1, "e1", 1, t0);
        raw(1, "e2", 1, t0 + HOUR);
        raw(1, "e3", 1, t0 + 3 * HOUR);
        List<String> numbers = List.of("becInstanceInfoDaily");
        // Across the three calls all four rows are consumed. The third call consumes its row only
        // after the thread-held start date is removed, so the date left by an earlier call bounds
        // where the next collection starts.
        assertEquals(2, DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(numbers, 10));
        raw(1, "e0", 1, t0 - HOUR);
        assertEquals(1, DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(numbers, 10));
        ThreadTruck.remove("indicatorGroupStartDate");
        assertEquals(1, DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(numbers, 10));
        assertEquals(0, left());
    }
}
