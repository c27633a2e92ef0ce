/*
 * Declares a plugin-run record: plugin number, process number and duration can be read and
 * written, while the process definition id and job id are only ever written.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * One run of a workflow plugin (wf_pluginexedetail).
 */
public interface PluginExeDetailEntity extends Entity {

    String getPluginNo();

    void setPluginNo(String pluginNo);

    String getProcessNo();

    void setProcessNo(String processNo);

    /**
     * Milliseconds the run took.
     */
    Long getDuration();

    void setDuration(Long duration);

    void setProcdefId(Long procdefId);

    void setJobId(Long jobId);
}
