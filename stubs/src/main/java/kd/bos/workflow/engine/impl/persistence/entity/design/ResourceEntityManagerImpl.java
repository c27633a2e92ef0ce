// Stand-in for the host workflow engine's resource entity manager (rows of wf_gebytearray).
package kd.bos.workflow.engine.impl.persistence.entity.design;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class ResourceEntityManagerImpl extends AbstractEntityManager<ResourceEntity> implements ResourceEntityManager {

    public ResourceEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    protected Class<? extends ResourceEntity> getManagedEntityClass() {
        return ResourceEntityImpl.class;
    }

    @Override
    protected String getEntityName() {
        return "wf_gebytearray";
    }

    @Override
    public ResourceEntity findByModelIdAndType(Long modelId, String type) {
        List<ResourceEntity> resources = findByQueryFilters(
                new QFilter[] {new QFilter("modelid", "=", modelId), new QFilter("resourcetype", "=", type)});
        return resources.isEmpty() ? null : resources.get(0);
    }
}
