/*
 * Keeps one wf_pluginprocinfo row per plugin and process pair, holding a run count and a running
 * average duration that each new run updates in place.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class PluginProcInfoEntityManagerImpl extends AbstractEntityManager<PluginProcInfoEntity>
        implements PluginProcInfoEntityManager {

    public PluginProcInfoEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends PluginProcInfoEntity> getManagedEntityClass() {
        return PluginProcInfoEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_pluginprocinfo";
    }

    /**
     * The save query reads only these columns, so any new column used by the update must be listed
     * here.
     */
    @Override
    public String getSelectFields() {
        return "id,pluginno,processno,executedtimes,averageduration";
    }

    @Override
    public PluginProcInfoEntity savePluginExeProcessInfo(PluginExeDetailEntity detail, Map<String, Object> props) {
        // Both filters must match. When several rows match, the one with the lowest id is updated,
        // because the results are ordered by id.
        List<PluginProcInfoEntity> infos = findByQueryFilters(
                new QFilter[] {new QFilter("pluginno", "=", detail.getPluginNo()),
                        new QFilter("processno", "=", detail.getProcessNo())}, getSelectFields(), "id");
        // A missing duration is averaged in as 0 ms.
        long duration = detail.getDuration() == null ? 0L : detail.getDuration();
        // A first run starts the average at its own duration, with a count of 1.
        if (infos.isEmpty()) {
            PluginProcInfoEntity info = create();
            info.setPluginNo(detail.getPluginNo());
            info.setProcessNo(detail.getProcessNo());
            info.setExecutedtimes(1L);
            info.setAverageduration(duration);
            insert(info);
            return info;
        }
        PluginProcInfoEntity info = infos.get(0);
        long times = info.getExecutedtimes();
        // the average over all runs, this one included
        info.setAverageduration((info.getAverageduration() * times + duration) / (times + 1));
        // This must follow the average, because the average weights the old average by the old
        // count. Integer division drops the fraction: an average of 100 over 3 runs plus a 150 ms
        // run gives 450 / 4 = 112.
        info.setExecutedtimes(times + 1);
        update(info);
        return info;
    }
}
