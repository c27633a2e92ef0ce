/*
 * Backs each plugin-run field with an entity value under a lower-case key. Reads use getString for
 * the numbers and getLong for the duration, and writes use setValue. The keys are the same names
 * the detail manager reads from its props map, so renaming a field means changing it in both
 * places.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class PluginExeDetailEntityImpl extends AbstractEntity implements PluginExeDetailEntity {

    @Override
    public String getPluginNo() {
        return getString("pluginno");
    }

    @Override
    public void setPluginNo(String pluginNo) {
        setValue("pluginno", pluginNo);
    }

    @Override
    public String getProcessNo() {
        return getString("processno");
    }

    @Override
    public void setProcessNo(String processNo) {
        setValue("processno", processNo);
    }

    @Override
    public Long getDuration() {
        return getLong("duration");
    }

    @Override
    public void setDuration(Long duration) {
        setValue("duration", duration);
    }

    @Override
    public void setProcdefId(Long procdefId) {
        setValue("procdefid", procdefId);
    }

    @Override
    public void setJobId(Long jobId) {
        setValue("jobid", jobId);
    }
}
