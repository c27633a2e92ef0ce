/*
 * Keeps one wf_pluginexesummary row per plugin number. A plugin's first run inserts that row;
 * every later run adds one to the run count and its duration to the stored total.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class PluginExeSummaryEntityManagerImpl extends AbstractEntityManager<PluginExeSummaryEntity>
        implements PluginExeSummaryEntityManager {

    public PluginExeSummaryEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends PluginExeSummaryEntity> getManagedEntityClass() {
        return PluginExeSummaryEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_pluginexesummary";
    }

    @Override
    public PluginExeSummaryEntity savePluginExeSummary(PluginExeDetailEntity detail) {
        // Matches on plugin number only, so runs from every process add into the same row.
        List<PluginExeSummaryEntity> summaries =
                findByQueryFilters(new QFilter[] {new QFilter("pluginno", "=", detail.getPluginNo())});
        // A run without a duration still counts as a run but adds 0 ms to the total.
        long duration = detail.getDuration() == null ? 0L : detail.getDuration();
        if (summaries.isEmpty()) {
            PluginExeSummaryEntity summary = create();
            summary.setPluginNo(detail.getPluginNo());
            summary.setExecutedtimes(1L);
            summary.setTotalduration(duration);
            insert(summary);
            return summary;
        }
        // If several rows share the plugin number, only the first one returned is updated.
        PluginExeSummaryEntity summary = summaries.get(0);
        // Example: 4 runs totalling 1000 ms plus a 200 ms run become 5 runs and 1200 ms.
        summary.setExecutedtimes(summary.getExecutedtimes() + 1);
        summary.setTotalduration(summary.getTotalduration() + duration);
        update(summary);
        return summary;
    }
}
