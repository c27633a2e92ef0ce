/*
 * Declares the running totals of one plugin: a run count and a summed duration, with the plugin
 * number only ever written.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * The runs of one plugin over all processes (wf_pluginexesummary).
 */
public interface PluginExeSummaryEntity extends Entity {

    void setPluginNo(String pluginNo);

    Long getExecutedtimes();

    void setExecutedtimes(Long executedtimes);

    /**
     * Milliseconds of all runs.
     */
    Long getTotalduration();

    void setTotalduration(Long totalduration);
}
