/*
 * Stores the per-plugin totals as entity values under pluginno, executedtimes and totalduration.
 * The two counters are read back with getLong so that the summary manager can add to them.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class PluginExeSummaryEntityImpl extends AbstractEntity implements PluginExeSummaryEntity {

    @Override
    public void setPluginNo(String pluginNo) {
        setValue("pluginno", pluginNo);
    }

    @Override
    public Long getExecutedtimes() {
        return getLong("executedtimes");
    }

    @Override
    public void setExecutedtimes(Long executedtimes) {
        setValue("executedtimes", executedtimes);
    }

    @Override
    public Long getTotalduration() {
        return getLong("totalduration");
    }

    @Override
    public void setTotalduration(Long totalduration) {
        setValue("totalduration", totalduration);
    }
}
