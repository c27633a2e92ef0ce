// Stand-in for the workflow engine's job (a row of wf_job): a handler and its JSON configuration.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.Date;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class JobEntity extends AbstractEntity {

    public void setJobType(String jobType) {
        setValue("jobtype", jobType);
    }

    public void setJobHandlerType(String jobHandlerType) {
        setValue("handlertype", jobHandlerType);
    }

    public String getJobHandlerConfiguration() {
        return getString("handlerconfiguration");
    }

    public void setJobHandlerConfiguration(String jobHandlerConfiguration) {
        setValue("handlerconfiguration", jobHandlerConfiguration);
    }

    public void setBusinessKey(String businessKey) {
        setValue("businesskey", businessKey);
    }

    public void setCreateDate(Date createDate) {
        setValue("createdate", createDate);
    }
}
