// Stand-in for the workflow engine's job entity manager (rows of wf_job).
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class JobEntityManagerImpl extends AbstractEntityManager<JobEntity> implements JobEntityManager {

    public JobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    protected Class<? extends JobEntity> getManagedEntityClass() {
        return JobEntity.class;
    }

    @Override
    protected String getEntityName() {
        return "wf_job";
    }
}
