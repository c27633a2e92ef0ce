/*
 * Drives the single, batch and entity-based collection entry points of WorkflowDevopsServiceImpl
 * and checks which raw t_wf_devopsindicator rows they write. Disabled library numbers and the
 * enableDevopsDataCollected switch suppress writes. An indicator flagged for a new transaction
 * survives a rolled-back command, and opBehaviorCollect values are held in cache until collected.
 * The disabled-number lookup is itself cached, so later library changes do not reach it.
 */
package kd.bos.workflow.engine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntityImpl;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.impl.context.Context;

class IndicatorCollectionTest {

    private final WorkflowDevopsServiceImpl service = new WorkflowDevopsServiceImpl();

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("tester");
    }

    /**
     * Builds an indicator whose display name has a default value of 名<dim> and an en value of
     * Name<dim>, so that both locale rows can be checked.
     */
    static IndicatorInfo info(String number, String dim, long total) {
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber(number);
        info.setDimValue(dim);
        LocaleString name = new LocaleString("名" + dim);
        name.setItem("en", "Name" + dim);
        info.setDimDisplayValue(name);
        info.setTotal(total);
        return info;
    }

    /**
     * Counts the raw rows written for one indicator number.
     */
    static long count(String number) {
        return DataStore.select("select fid from t_wf_devopsindicator where fnumber = ?", number).size();
    }

    @Test
    void collectsEnabledIndicatorsWhileSwitchedOn() {
        // Only off is disabled in the library; numbers with no library row at all are still
        // collected.
        DataStore.execute("insert into t_wf_indicatorlibrary (fid, fnumber, fenable) values (1, 'off', '0')");
        service.exceutionDataCollection(info("becInstanceInfoDaily", "e1", 3));
        service.exceutionDataCollection(info("off", "x", 1));
        Map<String, Object> row = DataStore.select("select * from t_wf_devopsindicator").get(0);
        // The raw row stores the total as fcount and starts with a send count of 0. The two locale
        // rows are ordered by locale id, which puts the en value first.
        assertEquals(List.of("becInstanceInfoDaily", 3L, 0), List.of(row.get("fnumber"), row.get("fcount"), row.get("fsendtimes")));
        assertEquals(List.of("Namee1", "名e1"), DataStore.select("select fdimdisplayvalue from t_wf_devopsindicator_l "
                + "where fid = ? order by flocaleid", row.get("fid")).stream().map(r -> r.get("fdimdisplayvalue")).toList());

        // The batch drops only the disabled entry, so b gets two rows and off gets none.
        service.batchExceutionDataCollection(List.of(info("b", "1", 1), info("b", "2", 1), info("off", "y", 1)));
        DevopsIndicatorEntityImpl job = new DevopsIndicatorEntityImpl();
        job.setDynamicObject(new DynamicObject("wf_job"));
        // The entity-based calls, one single and one batch of two, write three opBehaviorCollect
        // rows straight away, unlike info-based opBehaviorCollect values, which go to the cache.
        service.exceutionDataCollectionFromEntity(job);
        service.batchExecutionDataCollectionFromEntity(List.of(job, job));
        assertEquals(List.of(2L, 0L, 3L), List.of(count("b"), count("off"), count("opBehaviorCollect")));

        // With collection switched off none of the three paths writes, so the counts stay at 0 and
        // 3.
        WfConfigurationUtil.set("enableDevopsDataCollected", false);
        service.exceutionDataCollection(info("c", "1", 1));
        service.batchExceutionDataCollection(List.of(info("c", "2", 1)));
        service.exceutionDataCollectionFromEntity(job);
        assertEquals(List.of(0L, 3L), List.of(count("c"), count("opBehaviorCollect")));
    }

    @Test
    void newTransactionIndicatorOutlivesFailedCommand() {
        IndicatorInfo own = info("own", "1", 1);
        own.setNewTranstion(true);
        // The command throws after both writes so that its transaction rolls back. The indicator
        // flagged for a new transaction is written outside that transaction and survives, while
        // the joined one is rolled back with it.
        assertThrows(IllegalStateException.class, () -> Context.getDefaultProcessEngineConfiguration()
                .getCommandExecutor().execute(commandContext -> {
                    service.exceutionDataCollection(own);
                    service.exceutionDataCollection(info("joined", "1", 1));
                    throw new IllegalStateException("rolled back");
                }));
        assertEquals(List.of(1L, 0L), List.of(count("own"), count("joined")));
    }

    @Test
    void operationBehaviourIsCountedInCacheUntilCollected() {
        // wf_task arrives twice with totals 1 and 2, so collection reports two dims, wf_task with
        // 3 and wf_job with 1. A second collection finds nothing because the cache was emptied.
        service.exceutionDataCollection(info("opBehaviorCollect", "wf_task", 1));
        service.exceutionDataCollection(info("opBehaviorCollect", "wf_task", 2));
        service.exceutionDataCollection(info("opBehaviorCollect", "wf_job", 1));
        assertEquals(0L, count("opBehaviorCollect"));
        assertEquals(2, DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(List.of("opBehaviorCollect"), 10));
        assertEquals(List.of(Map.of("fdimvalue", "wf_job", "ftotal", 1L), Map.of("fdimvalue", "wf_task", "ftotal", 3L)),
                DataStore.select("select fdimvalue, ftotal from t_wf_indicatorinfomanage order by fdimvalue"));
        assertEquals(0, DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(List.of("opBehaviorCollect"), 10));
    }

    @Test
    void disabledIndicatorsAreCachedWithSentinel() {
        service.exceutionDataCollection(info("later", "1", 1));
        // nothing disabled: the sentinel keeps the empty answer cached, so a number disabled now is still collected
        DataStore.execute("insert into t_wf_indicatorlibrary (fid, fnumber, fenable) values (1, 'later', '0')");
        service.exceutionDataCollection(info("later", "2", 1));
        service.exceutionDataCollection(info("emptyMap", "1", 1));
        assertEquals(List.of(2L, 0L), List.of(count("later"), count("emptyMap")));
        // a duplicate disabled number fails the lookup, and nothing is collected on that call
        DataStore.reset();
        DataStore.execute("insert into t_wf_indicatorlibrary (fid, fnumber, fenable) values (1, 'x', '0'), (2, 'x', '0')");
        service.exceutionDataCollection(info("y", "1", 1));
        assertEquals(0L, count("y"));
    }
}
