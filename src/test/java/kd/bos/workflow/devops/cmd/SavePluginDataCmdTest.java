/*
 * Checks that saving plugin execution indicators stores one detail row per run, keeps per-process
 * and per-plugin totals, and raises the plugin timeout alarm only as the rule's frequency and
 * threshold allow. Each test resets the data store and sets a request user. Tear-down restores the
 * Chinese language so that a test which switches it does not affect the next one. Runs go either
 * straight through the command executor or through the service's save-then-collect path.
 */
package kd.bos.workflow.devops.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.context.Context;

class SavePluginDataCmdTest {

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("admin");
    }

    @AfterEach
    void tearDown() {
        RequestContext.get().setLang(Lang.zh_CN);
    }

    /**
     * Inserts the one timeout rule, id 1, with unlimited times and interval 0; e.g. rule(2, ">30")
     * puts execfrequency 2 and the zh_CN threshold text >30 into the config JSON.
     */
    private static void rule(int execfrequency, String threshold) {
        DataStore.execute("INSERT INTO t_wf_alarmrule (fid,falarmscene,fenable,fchannel,freceiver_real,ftimes,finterval,"
                + "fconfig) VALUES (1,'plugintimeouterror','1','email','11',-1,0,?)", "{\"commonf7\":{\"execfrequency\":"
                + execfrequency + ",\"displayvalue\":{\"zh_CN\":\"" + threshold + "\"}}}");
    }

    /**
     * One pluginExecution indicator for plugin plug1, process definition 9 and job 5; the duration
     * is in milliseconds, e.g. 40 minutes gives 2400000.
     */
    private static IndicatorInfo run(String process, long minutes) {
        Map<String, Object> props = new HashMap<>();
        props.put("pluginno", "plug1");
        props.put("processno", process);
        props.put("duration", minutes * 60000);
        props.put("procdefid", 9L);
        props.put("jobid", 5L);
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber("pluginExecution");
        info.setSpecialProperty(props);
        return info;
    }

    private static void execute(String process, long minutes) {
        // The tests read the tables and sent messages right after this call, so they rely on the
        // command having finished by then.
        Context.getDefaultProcessEngineConfiguration().getCommandExecutor().execute(new SavePluginDataCmd(run(process, minutes)));
    }

    private static int alarms() {
        return MessageCenterServiceHelper.getSentMessages().size();
    }

    @Test
    void runsAreStoredAndTheTimeoutAlarmWaitsForTheCount() {
        rule(2, ">30");
        DataStore.execute("INSERT INTO t_wf_job (fid,fexecutionid) VALUES (5,77)");
        execute("P1", 40);
        // After the first run over the threshold there is no alarm yet; with frequency 2 the alarm
        // appears only after the second run, as the asserts below show.
        assertEquals(0, alarms());
        execute("P1", 20);
        assertEquals("[{fprocessno=P1, fduration=2400000, fprocdefid=9, fjobid=5}, {fprocessno=P1, fduration=1200000, "
                + "fprocdefid=9, fjobid=5}]", DataStore.select("SELECT fprocessno,fduration,fprocdefid,fjobid FROM "
                + "t_wf_pluginexedetail ORDER BY fduration DESC").toString());
        // The per-process info averages the two runs: (2400000 + 1200000) / 2 = 1800000.
        assertEquals("[{fexecutedtimes=2, faverageduration=1800000}]",
                DataStore.select("SELECT fexecutedtimes,faverageduration FROM t_wf_pluginprocinfo").toString());
        // The per-plugin summary adds them: 2400000 + 1200000 = 3600000.
        assertEquals("[{fpluginno=plug1, fexecutedtimes=2, ftotalduration=3600000}]",
                DataStore.select("SELECT fpluginno,fexecutedtimes,ftotalduration FROM t_wf_pluginexesummary").toString());
        assertEquals(1, alarms());
        assertEquals("插件执行超时，请及时处理。", MessageCenterServiceHelper.getSentMessages().get(0).getMessageTitle().getLocaleValue());
        assertEquals("流程编码为：P1\n插件编码为：plug1\n执行超时。",
                MessageCenterServiceHelper.getSentMessages().get(0).getMessageContent().getLocaleValue());
        // The alarm's send log records the plugin number as its group.
        assertEquals("[{fgroup=plug1, falarmscene=plugintimeouterror}]",
                DataStore.select("SELECT fgroup,falarmscene FROM t_wf_alarmmsgsendlog").toString());
    }

    @Test
    void rangeThresholdAndCollectedIndicators() {
        // With no rule in place, even a 60-minute run raises no alarm.
        execute("P0", 60);
        assertEquals(0, alarms());
        // A range threshold: the 4-minute run below stays outside it and alarms nothing, while the
        // 8-minute run collected later falls inside it and raises the single alarm.
        rule(1, "5~10");
        // The rule's text is in zh_CN only; a user of another language still gets its threshold.
        RequestContext.get().setLang(Lang.en_US);
        execute("P1", 4);
        assertEquals(0, alarms());
        // This run takes the other path: it is saved as a raw indicator row first and becomes
        // plugin data only when collectAndStatisticsIndicator handles pluginExecution.
        DevopsUtils.getWorkflowDevopsService().batchSaveIndictors(List.of(run("P2", 8)));
        DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(List.of("pluginExecution"), 100);
        assertEquals(1, alarms());
        // Three detail rows, for P0, P1 and the collected P2: every run is stored, whether it
        // alarmed or not.
        assertEquals(3, DataStore.select("SELECT fid FROM t_wf_pluginexedetail").size());
        // Collecting consumes the raw indicator rows, so none remain.
        assertTrue(DataStore.select("SELECT fid FROM t_wf_devopsindicator").isEmpty());
    }
}
