/*
 * Stores the per-process statistics as entity values under pluginno, processno, executedtimes and
 * averageduration. Only the two counters have getters, read with getLong, which the manager uses
 * to recompute them from their stored values.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class PluginProcInfoEntityImpl extends AbstractEntity implements PluginProcInfoEntity {

    @Override
    public void setPluginNo(String pluginNo) {
        setValue("pluginno", pluginNo);
    }

    @Override
    public void setProcessNo(String processNo) {
        setValue("processno", processNo);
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
    public Long getAverageduration() {
        return getLong("averageduration");
    }

    @Override
    public void setAverageduration(Long averageduration) {
        setValue("averageduration", averageduration);
    }
}
