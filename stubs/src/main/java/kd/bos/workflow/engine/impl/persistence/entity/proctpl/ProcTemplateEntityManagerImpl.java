// Stand-in for the host workflow engine's process template entity manager (rows of wf_proctemplate).
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class ProcTemplateEntityManagerImpl extends AbstractEntityManager<ProcTemplateEntity>
        implements ProcTemplateEntityManager {

    public ProcTemplateEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    protected Class<? extends ProcTemplateEntity> getManagedEntityClass() {
        return ProcTemplateEntityImpl.class;
    }

    @Override
    protected String getEntityName() {
        return "wf_proctemplate";
    }
}
