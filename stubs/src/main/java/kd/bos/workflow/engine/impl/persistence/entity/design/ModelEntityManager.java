// Stand-in for the host workflow engine's process model entity manager (rows of wf_model).
package kd.bos.workflow.engine.impl.persistence.entity.design;

import java.util.List;

import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;

public interface ModelEntityManager {

    ModelEntity findById(Long id);

    EntityQueryBuilder<ModelEntity> createQueryBuilder();

    List<ModelEntity> findByQueryBuilder(EntityQueryBuilder<ModelEntity> builder);

    void insert(ModelEntity model);

    void update(ModelEntity model);
}
