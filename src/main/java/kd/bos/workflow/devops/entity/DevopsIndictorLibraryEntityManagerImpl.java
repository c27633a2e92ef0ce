/*
 * Binds the indicator library manager to the entity wf_indicatorlibrary and to
 * DevopsIndictorLibraryEntityImpl; findByQueryFilters comes from AbstractEntityManager.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class DevopsIndictorLibraryEntityManagerImpl extends AbstractEntityManager<DevopsIndictorLibraryEntity>
        implements DevopsIndictorLibraryEntityManager {

    public DevopsIndictorLibraryEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends DevopsIndictorLibraryEntity> getManagedEntityClass() {
        return DevopsIndictorLibraryEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        // Queries run against this entity name, so it must stay the same as the library entity's
        // number.
        return "wf_indicatorlibrary";
    }
}
