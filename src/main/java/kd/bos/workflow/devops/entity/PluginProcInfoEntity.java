/*
 * Declares the statistics of one plugin in one process. The plugin and process numbers are only
 * written, while the run count and average duration are read back so they can be updated.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * The runs of one plugin in one process (wf_pluginprocinfo): how often it ran and its average duration.
 */
public interface PluginProcInfoEntity extends Entity {

    void setPluginNo(String pluginNo);

    void setProcessNo(String processNo);

    Long getExecutedtimes();

    void setExecutedtimes(Long executedtimes);

    /**
     * Milliseconds.
     */
    Long getAverageduration();

    void setAverageduration(Long averageduration);
}
