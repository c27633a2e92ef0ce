// Stand-in for the host workflow engine's repository service, over the one data store.
package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.deploy.DeployModel;
import kd.bos.workflow.bpmn.model.deploy.ExportScheme;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseData;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.management.RoleEntityManager;

public class RepositoryServiceImpl extends ServiceImpl implements RepositoryService {

    /** The entity manager (interface) of each entity the generic finders serve. */
    private static final Map<String, Class<?>> MANAGERS = Map.of("wf_model", ModelEntityManager.class,
            "wf_processdefinition", ProcessDefinitionEntityManager.class, "wf_role", RoleEntityManager.class);

    public RepositoryServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public ResourceEntity getResourceByModelIdAndType(Long modelId, String type) {
        return commandExecutor.execute(ctx -> ctx.getResourceEntityManager().findByModelIdAndType(modelId, type));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> findEntitiesByFilters(String entityNumber, QFilter[] filters) {
        return commandExecutor.execute(ctx -> (List<T>) managerOf(ctx, entityNumber).findByQueryFilters(filters));
    }

    @Override
    public Entity findEntityById(Long id, String entityNumber, String fields) {
        return commandExecutor.execute(ctx -> managerOf(ctx, entityNumber).findById(id, fields));
    }

    @Override
    public ProcessDefinitionEntity getProcessdefineById(Long id) {
        return commandExecutor.execute(ctx -> ctx.getEntityManager(ProcessDefinitionEntityManager.class).findById(id));
    }

    @Override
    public EntityQueryBuilder<ModelEntity> createModelQuery() {
        return commandExecutor.execute(ctx -> ctx.getModelEntityManager().createQueryBuilder());
    }

    @Override
    public Long getModelCountByQuery(EntityQueryBuilder<ModelEntity> builder) {
        return commandExecutor.execute(ctx -> (long) ctx.getModelEntityManager().findByQueryBuilder(builder).size());
    }

    @Override
    public void importMigratedProcess(List<ImportFileInfo> infos, IDInconsistentBaseData idInconsistentBaseData,
            NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers) {
        commandExecutor.execute(ctx -> {
            for (ImportFileInfo info : infos) {
                DeployModel deployModel = (DeployModel) reader(DeployModel.getDCBinder()).deserializeFromString(
                        info.getContent(), null);
                for (DynamicObject model : deployModel.getModels()) {
                    store("wf_model", model, idInconsistentBaseData, existingProcNumbers);
                }
            }
            return null;
        });
    }

    /** The app id is not kept by the stand-in. */
    @Override
    public void importMigratedSchemes(List<ImportFileInfo> infos, IDInconsistentBaseData idInconsistentBaseData,
            NumberInconsistentBaseData numberInconsistentBaseData, Set<String> existingProcNumbers, String appId) {
        commandExecutor.execute(ctx -> {
            for (ImportFileInfo info : infos) {
                ExportScheme scheme = (ExportScheme) reader(ExportScheme.getDCBinder()).deserializeFromString(
                        info.getContent(), null);
                for (DynamicObject procDef : scheme.getProcessDefinitions()) {
                    if (!procDef.containsProperty("enable")) {
                        procDef.set("enable", "enable");
                    }
                    store("wf_processdefinition", procDef, idInconsistentBaseData, existingProcNumbers);
                }
            }
            return null;
        });
    }

    private static AbstractEntityManager<?> managerOf(CommandContext ctx, String entityNumber) {
        Class<?> managerType = MANAGERS.get(entityNumber);
        return (AbstractEntityManager<?>) ctx.getEntityManager(managerType);
    }

    private static DcxmlSerializer reader(DcxmlSerializer.Binder binder) {
        DcxmlSerializer serializer = new DcxmlSerializer(binder);
        serializer.setColloctionIgnorePKValue(true);
        return serializer;
    }

    /**
     * Ids of base data found here under another id are replaced by the local ones; a row whose key is
     * among the existing ones replaces the stored row of that key, any other is added.
     */
    private static void store(String entity, DynamicObject row, IDInconsistentBaseData idInconsistentBaseData,
            Set<String> existingProcNumbers) {
        for (String property : new ArrayList<>(row.getValues().keySet())) {
            for (AbnormalBaseData baseData : idInconsistentBaseData.getBaseDatas()) {
                if (String.valueOf(row.get(property)).equals(baseData.getId())) {
                    row.set(property, baseData.getLocalId());
                }
            }
        }
        String key = row.getString("key");
        DynamicObject stored = existingProcNumbers.contains(key)
                ? QueryServiceHelper.queryOne(entity, "id", new QFilter[] {new QFilter("key", "=", key)})
                : null;
        if (stored == null) {
            ORM.create().insert(row);
        } else {
            row.setPkValue(stored.get("id"));
            ORM.create().update(row);
        }
    }
}
