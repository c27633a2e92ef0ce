// Stand-in for the host workflow engine's repository service: models, their resources, definitions and imports.
package kd.bos.workflow.engine;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;

public interface RepositoryService {

    /** The model's resource of that type (e.g. "graph_json"), or null. */
    ResourceEntity getResourceByModelIdAndType(Long modelId, String type);

    /** Entities of wf_model, wf_processdefinition or wf_role that pass the filters. */
    <T> List<T> findEntitiesByFilters(String entityNumber, QFilter[] filters);

    /** The entity of that id with only the given fields read, or null. */
    Entity findEntityById(Long id, String entityNumber, String fields);

    ProcessDefinitionEntity getProcessdefineById(Long id);

    EntityQueryBuilder<ModelEntity> createModelQuery();

    Long getModelCountByQuery(EntityQueryBuilder<ModelEntity> builder);

    /** Stores each deploy package's models in wf_model; those of existingProcNumbers replace the stored one. */
    void importMigratedProcess(List<ImportFileInfo> infos, IDInconsistentBaseData idInconsistentBaseData,
            NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers);

    /** Stores each scheme package's process definitions in wf_processdefinition, enabled unless they say otherwise. */
    void importMigratedSchemes(List<ImportFileInfo> infos, IDInconsistentBaseData idInconsistentBaseData,
            NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers, String appId);
}
