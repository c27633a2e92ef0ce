// Stand-in for the host workflow engine's role entity manager (rows of wf_role).
package kd.bos.workflow.engine.impl.persistence.entity.management;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class RoleEntityManagerImpl extends AbstractEntityManager<RoleEntity> implements RoleEntityManager {

    public RoleEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    protected Class<? extends RoleEntity> getManagedEntityClass() {
        return RoleEntityImpl.class;
    }

    @Override
    protected String getEntityName() {
        return "wf_role";
    }
}
