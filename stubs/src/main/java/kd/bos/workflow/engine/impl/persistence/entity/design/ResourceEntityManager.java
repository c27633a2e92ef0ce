// Stand-in for the host workflow engine's resource entity manager.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public interface ResourceEntityManager {

    ResourceEntity findById(Long id);

    /** The model's resource of that type, or null. */
    ResourceEntity findByModelIdAndType(Long modelId, String type);

    ResourceEntity create();

    void insert(ResourceEntity resource);

    void update(ResourceEntity resource);
}
