/*
 * Provides maintenance operations on stored workflow models: copy, modify, save, validate, and
 * editing participant roles, start conditions, branch conditions and node names, plus importing
 * migrated process and scheme content. Most editing methods follow one path: getInternalBpmnModel
 * parses the stored graph_json resource, the model is wrapped in a BpmnModelDto with its model id
 * set, the DTO applies the change, and saveModel persists it through SaveModelCmd on the inherited
 * commandExecutor. Copy and modify first build a property map with constructDuplicateProperties,
 * check it with checkBaseData, then run DuplicateModelCmd. Results come back as OperationResult
 * values carrying localized messages.
 */
package kd.bos.workflow.implement.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.deploy.DeployModel;
import kd.bos.workflow.bpmn.model.deploy.ExportScheme;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseData;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseDataDetail;
import kd.bos.workflow.engine.impexp.model.BaseDataErrorType;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.ValidateProcessByBpmnModelCmd;
import kd.bos.workflow.engine.impl.cmd.model.SaveModelCmd;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.scheme.enumeration.ImportType;
import kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter;
import kd.bos.workflow.engine.impl.util.ProcessMigrateUtil;
import kd.bos.workflow.engine.impl.util.condition.ConditionalRuleHelper;
import kd.bos.workflow.implement.cmd.DuplicateModelCmd;
import kd.bos.workflow.implement.service.WFImplementService;
import kd.bos.workflow.implement.service.bean.BpmnModelDto;
import kd.bos.workflow.implement.service.bean.ConditionInfo;
import kd.bos.workflow.implement.service.bean.ModelCopyParam;
import kd.bos.workflow.implement.service.bean.ModelModifyParam;
import kd.bos.workflow.implement.service.bean.NodeNameModifyParam;
import kd.bos.workflow.implement.service.bean.OperationResult;
import kd.bos.workflow.implement.service.bean.RoleInfo;
import kd.bos.workflow.implement.service.bean.SequenceConditionInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.validation.ValidationError;

/**
 * Relies on the commandExecutor inherited from ServiceImpl for every command it runs. Looks up
 * RepositoryService through ServiceFactory on each call and keeps no per-request state between
 * calls.
 */
public class WFImplementServiceImpl extends ServiceImpl implements WFImplementService {

    /**
     * Keys of the property map that constructDuplicateProperties builds and DuplicateModelCmd and
     * checkBaseData read. MODELKEY also names the filter field in checkModelKey, and MODELNAME and
     * NAME share the value "name".
     */
    protected static final String ORGUNITID = "orgunitid";
    protected static final String MODELKEY = "key";
    protected static final String MODELBUSINESSID = "businessid";
    protected static final String MODELNAME = "name";
    protected static final String CATEGORY = "category";
    protected static final String MODELDESCRIPTION = "description";
    protected static final String ISSUBPROCESS = "primarysubprocess";
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String NUMBER = "number";
    /**
     * One logger per instance. It records failures that are also returned to the caller as failed
     * results.
     */
    private final Log logger = LogFactory.getLog(WFImplementServiceImpl.class);

    /**
     * Passes the engine configuration to ServiceImpl, which supplies the command executor used by
     * every operation here.
     */
    public WFImplementServiceImpl(ProcessEngineConfigurationImpl processEngineConfigurationImpl) {
        super(processEngineConfigurationImpl);
    }


    /**
     * Copies a process or a template into a new model, depending on copyParam.getCopySourceType().
     * "Process" reads the source graph and fills missing properties from its main process.
     * "Template" passes only the values given in copyParam. Returns the new model as a
     * BpmnModelDto; nothing is saved here.
     */
    @Override
    public OperationResult<BpmnModelDto> copyModel(ModelCopyParam copyParam) {
        // 复制参数检查
        if (copyParam == null) {
            return OperationResult.fail(ResManager.loadKDString("复制参数不能为空。",
                    "WFImplementService_1", "bos-wf-devops"));
        }
        // 复制源流程/模板id检查
        if (copyParam.getModelId() == null) {
            return OperationResult.fail(ResManager.loadKDString("复制源流程/模版id不能为空。",
                    "WFImplementService_2", "bos-wf-devops"));
        }
        // Starts as an empty map so the variable is defined before either branch assigns the real
        // properties.
        Map<String, Object> duplicateProperties = Collections.emptyMap();

        try {
            // 复制流程
            if (Objects.equals(copyParam.getCopySourceType(), "Process")) {
                // The Process branch needs the stored graph because DuplicateModelCmd copies from
                // it and the main process supplies defaults.
                BpmnModel bpmnModel = this.getInternalBpmnModel(copyParam.getModelId());
                if (bpmnModel == null) {
                    logger.warn(String.format("复制源流程模型不存在，复制失败，modelId: %s。", copyParam.getModelId()));
                    return OperationResult.fail(String.format(
                            ResManager.loadKDString("复制源流程模型不存在，复制失败，modelId: %s。",
                            "WFImplementService_3", "bos-wf-devops"),
                            copyParam.getModelId()));
                }
                // The main process supplies fallback values. For a copy with no key given, a
                // source id of "leave" becomes the key "leave_copied".
                kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
                // 构造复制属性参数
                duplicateProperties = this.constructDuplicateProperties(copyParam, mainProcess, false);
                // 检查基础资料合法性
                this.checkBaseData(duplicateProperties, false);
                // 执行复制操作
                BpmnModel newBpmnModel = commandExecutor.execute(new DuplicateModelCmd(copyParam.getModelId(),
                        copyParam.getCopySourceType(), bpmnModel, duplicateProperties));
                // The category is carried on the DTO rather than in the duplicate properties. A
                // later saveModel call applies it to the entity.
                BpmnModelDto bpmnModelDto = new BpmnModelDto(newBpmnModel);
                // 分类信息不在参数中传递而是在复制方法中设置
                if (copyParam.getCategoryId() != null) {
                    bpmnModelDto.setCategoryId(copyParam.getCategoryId());
                }
                return OperationResult.success(ResManager.loadKDString("复制成功。",
                        "WFImplementService_4", "bos-wf-devops"), bpmnModelDto);

            }
            // 复制模版
            if (Objects.equals(copyParam.getCopySourceType(), "Template")) {
                // The template variant does no fallback, so a null key stays null and
                // checkBaseData then skips every key check.
                duplicateProperties = this.constructDuplicateProperties(copyParam);
                // 检查基础资料合法性
                this.checkBaseData(duplicateProperties, false);
                // 执行复制流程模版操作
                BpmnModel newBpmnModel = commandExecutor.execute(new DuplicateModelCmd(copyParam.getModelId(),
                        copyParam.getCopySourceType(), duplicateProperties));
                BpmnModelDto bpmnModelDto = new BpmnModelDto(newBpmnModel);
                // 分类信息不在参数中传递而是在复制方法中设置
                if (copyParam.getCategoryId() != null) {
                    bpmnModelDto.setCategoryId(copyParam.getCategoryId());
                }
                return OperationResult.success(ResManager.loadKDString("复制成功。",
                        "WFImplementService_4", "bos-wf-devops"), bpmnModelDto);
            }
        } catch (Exception e) {
            // Catches the IllegalArgumentException from checkBaseData as well as command failures.
            // The full stack trace is put into the returned message.
            logger.error("流程复制过程出错,原因: " + e);
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("保存失败，原因：%s。",
                            "WFImplementService_5", "bos-wf-devops"),
                    WfUtils.getExceptionStacktrace(e)));
        }
        // Reached when the source type is neither "Process" nor "Template", including null, since
        // neither branch runs.
        return OperationResult.fail(ResManager.loadKDString("复制失败。",
                "WFImplementService_6", "bos-wf-devops"));
    }

    /**
     * Modifies an existing model in place, in three steps: DuplicateModelCmd rewrites the graph
     * under the same modelId, modifyModelEntity updates the wf_model entity fields, and
     * SaveModelCmd saves both together. Only the save step is inside a try, so exceptions from
     * checkBaseData or DuplicateModelCmd reach the caller.
     */
    @Override
    public OperationResult<Long> modifyModel(ModelModifyParam modifyParam) {
        // 修改参数检查
        if (modifyParam == null) {
            return OperationResult.fail(ResManager.loadKDString("修改参数不能为空。",
                    "WFImplementService_7", "bos-wf-devops"));
        }
        // 模型id检查
        if (modifyParam.getModelId() == null) {
            return OperationResult.fail(ResManager.loadKDString("流程模型id不能为空。",
                    "WFImplementService_8", "bos-wf-devops"));
        }
        // The same id is used to load the graph, to find the entity and to report errors.
        Long modelId = modifyParam.getModelId();
        // 构造复制后再修改所需参数
        Map<String, Object> duplicateProperties = Collections.emptyMap();
        // 获取目标修改流程BPMN模型
        BpmnModel bpmnModel = this.getInternalBpmnModel(modelId);
        // Covers a missing resource, a missing RepositoryService and unparsable JSON, because
        // getInternalBpmnModel returns null in all three cases.
        if (bpmnModel == null) {
            logger.warn(String.format(
                    "目标修改流程BPMN模型不存在，修改失败。ModelId: %s。", modelId));
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("目标修改流程BPMN模型不存在，修改失败。ModelId: %s。",
                    "WFImplementService_9", "bos-wf-devops"), modelId));
        }

        // The properties are built in modify mode, so an unset key falls back to
        // mainProcess.getId(). keyUnchanged is then true, and checkBaseData skips the
        // duplicate-key count, which would otherwise find this model itself and reject it.
        kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
        // 构造属性
        duplicateProperties = this.constructDuplicateProperties(modifyParam, mainProcess, true);
        // 流程编码是否未发生改变
        boolean keyUnchanged = Objects.equals(mainProcess.getId(), duplicateProperties.get("key"));
        // 校验基础资料的合法性
        this.checkBaseData(duplicateProperties, keyUnchanged);
        // 修改目标流程流程图
        BpmnModel newBpmnModel = commandExecutor.execute(new DuplicateModelCmd(
                modelId, "Process", bpmnModel, duplicateProperties));

        // 修改目标流程模型entity
        OperationResult<ModelEntity> modifyEntityResult = this.modifyModelEntity(modelId, modifyParam);
        // Fails only when no wf_model row exists for modelId; every other field change succeeds.
        if (!modifyEntityResult.isSuccess()) {
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("修改流程模型失败，原因：%s。",
                    "WFImplementService_10", "bos-wf-devops"), modelId));
        } else {
            // The updated entity is paired with the rewritten graph. The id returned is the
            // entity's own id, which is expected to be the modelId passed in.
            ModelEntity newModelEntity = modifyEntityResult.getData();
            try {
                // 保存流程
                commandExecutor.execute(new SaveModelCmd(newModelEntity, newBpmnModel));
                // 保存成功，返回新的modelId
                Long newModelId = newModelEntity.getId();
                return OperationResult.success(ResManager.loadKDString("修改成功。",
                        "WFImplementService_11", "bos-wf-devops"), newModelId);
            } catch (Exception e) {
                logger.error(String.format("修改失败，原因：%s", e));
                return OperationResult.fail(String.format(
                        ResManager.loadKDString("修改失败，原因：%s 。",
                        "WFImplementService_12", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
            }
        }
    }

    /**
     * Saves a model from a DTO. A null modelId builds a new entity from the main process
     * (getModelEntity). A non-null modelId loads the existing wf_model row. Either way
     * SaveModelCmd stores the entity with the DTO's graph. The other update methods call this
     * after changing a loaded model.
     */
    @Override
    public OperationResult<Long> saveModel(BpmnModelDto bpmnModelDto) {
        // A null DTO is rejected before any lookup.
        if (bpmnModelDto == null) {
            return OperationResult.fail(ResManager.loadKDString("保存参数不能为空。",
                    "WFImplementService_13", "bos-wf-devops"));
        }
        // The presence of this id decides between create and update.
        Long modelId = bpmnModelDto.getModelId();
        // Without a graph there is nothing to pass to SaveModelCmd.
        BpmnModel bpmnModel = bpmnModelDto.getBpmnModel();
        // Checked before the entity step, so a missing graph never creates or loads an entity.
        if (bpmnModel == null) {
            logger.warn(String.format("BPMN模型为空，跳过保存。modelId=%s 。", modelId));
            return OperationResult.fail(ResManager.loadKDString("保存失败，原因：BPMN模型为空。",
                    "WFImplementService_14", "bos-wf-devops"));
        }
        // 构造流程模型Entity
        ModelEntity modelEntity = null;
        // The try covers only resolving the entity. Exceptions from reading the main process or
        // the request context become a failed result here.
        try {
            // 新建流程，构造新的Entity
            if (modelId == null) {
                // New models take their key, name, business id and other fields from the main
                // process of the graph.
                modelEntity = getModelEntity(bpmnModelDto);
            } else {
                // 修改流程，根据id获取流程Entity
                modelEntity = this.getModelEntityByModelId(modelId);
            }
            // 如果为空，无法构造ModelEntity，保存流程失败
            if (modelEntity == null) {
                // A null entity means either the row for modelId is missing or RepositoryService
                // could not be obtained.
                logger.warn(String.format("保存失败，构造模型entity为空，modelId=%s。", modelId));
                return OperationResult.fail(String.format(
                        ResManager.loadKDString("保存失败，构造模型entity为空，modelId=%s。",
                        "WFImplementService_15", "bos-wf-devops"), modelId));
            }
        } catch (Exception e) {
            logger.error("保存失败，原因：" + e);
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("保存失败，原因：%s。",
                    "WFImplementService_16", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
        }
        // 分类信息不在参数中传递而是在保存方法中设置
        if (bpmnModelDto.getCategoryId() != null) {
            // Applies to both new and existing entities. For a new entity this repeats the
            // category getModelEntity already took from the same DTO; for an existing one it
            // overwrites the stored category.
            modelEntity.setCategory(bpmnModelDto.getCategoryId());
        }
        // 保存或新建流程
        try {
            // The entity and the graph are saved together in one command. getId is read only after
            // the command completes; for an existing entity it equals modelId.
            commandExecutor.execute(new SaveModelCmd(modelEntity, bpmnModelDto.getBpmnModel()));
            // 保存成功，返回新的modelId
            Long newModelId = modelEntity.getId();
            return OperationResult.success(ResManager.loadKDString("保存成功。",
                    "WFImplementService_17", "bos-wf-devops"), newModelId);
        } catch (Exception e) {
            logger.error(String.format("保存失败，原因：%s", e));
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("保存失败，原因：%s。",
                    "WFImplementService_18", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
        }
    }

    /**
     * Success means validation ran, not that the model is valid. The returned list holds whatever
     * ValidationErrors the command found and may be non-empty.
     */
    @Override
    public OperationResult<List<ValidationError>> validateModel(BpmnModelDto bpmnModelDto) {
        // Both the DTO and its graph are required before the validation command is built.
        if (bpmnModelDto == null || bpmnModelDto.getBpmnModel() == null) {
            logger.warn("校验终止，检验模型参数不能为空。");
            return OperationResult.fail(ResManager.loadKDString("校验终止，检验模型参数不能为空。",
                    "WFImplementService_19", "bos-wf-devops"));
        }

        BpmnModel bpmnModel = bpmnModelDto.getBpmnModel();
        // 校验流程模型
        try {
            // The model is validated directly from the in-memory graph, so an unsaved DTO can be
            // checked before saveModel.
            List<ValidationError> validationErrors = commandExecutor.execute(new ValidateProcessByBpmnModelCmd(bpmnModel, null));
            // 校验通过
            logger.info("校验完成。");
            return OperationResult.success(ResManager.loadKDString("校验完成。",
                    "WFImplementService_20", "bos-wf-devops"), validationErrors);
        } catch (Exception e) {
            logger.error("校验模型过程出现异常，原因：" + e);
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("校验模型过程出现异常，原因：%s。",
                    "WFImplementService_21", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
        }

    }

    /**
     * Changes a participant role on a node through BpmnModelDto.setRole, then saves. The input
     * must have a modelId and at least one of nodeId or referenceOrg.
     */
    @Override
    public OperationResult<Long> updateParticipantRole(RoleInfo roleInfo) {
        // 参数合法性检查
        if (null == roleInfo || roleInfo.getModelId() == null
                || (roleInfo.getNodeId() == null && roleInfo.getReferenceOrg() == null)) {
            return OperationResult.fail(ResManager.loadKDString("修改参与人信息参数不完整，请检查。",
                    "WFImplementService_22", "bos-wf-devops"));
        }
        // 获取目标BPMN模型
        BpmnModel bpmnModel = this.getInternalBpmnModel(roleInfo.getModelId());
        // Fails if the stored graph cannot be loaded or parsed.
        if (bpmnModel == null) {
            return OperationResult.fail(ResManager.loadKDString("未找到对应的BPMN模型！",
                    "WFImplementService_23", "bos-wf-devops"));
        }
        // setModelId makes saveModel load and update the existing entity instead of creating a new
        // one.
        try {
            // 构造BpmnModelDto
            BpmnModelDto bpmnModelDto = new BpmnModelDto(bpmnModel);
            // 设置模型id，保存时按id更新已有模型
            bpmnModelDto.setModelId(roleInfo.getModelId());
            // 在目标模型中设置参与人信息
            OperationResult<BpmnModelDto> setRoleResult = bpmnModelDto.setRole(roleInfo);
            // A rejection from the DTO is passed on with its own message, and nothing is saved.
            if (!setRoleResult.isSuccess()) {
                return OperationResult.fail(setRoleResult.getMessage());
            }
            // 保存目标模型
            OperationResult<Long> saveOperationResult = this.saveModel(bpmnModelDto);
            // The success message reports roleInfo.getNewRoleId() from the input, not the saved
            // model id.
            if (saveOperationResult.isSuccess()) {
                return OperationResult.success(String.format(ResManager.loadKDString("工作流角色修改成功，新角色id:%s。",
                        "WFImplementService_24", "bos-wf-devops"), roleInfo.getNewRoleId()));
            }
            return OperationResult.fail(String.format(ResManager.loadKDString("工作流角色修改失败，原因：%s。",
                    "WFImplementService_25", "bos-wf-devops"), saveOperationResult.getMessage()));
        } catch (Exception e) {
            // Catches runtime failures from setRole or from the save path and logs them before
            // returning.
            logger.error("工作流角色修改失败，原因：" + e);
            return OperationResult.fail(String.format(ResManager.loadKDString("工作流角色修改失败，原因：%s。",
                    "WFImplementService_25", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
        }
    }

    /**
     * Updates start conditions in two layers. Each ConditionInfo first edits the condition tree
     * through the DTO; then updateStartConditionExpression rebuilds the rule's expression string;
     * then the model is saved. Entries are validated one by one while they are applied, so a bad
     * later entry stops the method after earlier entries changed the in-memory model but before
     * anything is saved.
     */
    @Override
    public OperationResult<Long> updateStartUpConditions(Long modelId, List<ConditionInfo> conditionInfos) {
        // A null or empty list is rejected, so at least one condition change is required.
        if (modelId == null || conditionInfos == null || conditionInfos.isEmpty()) {
            logger.warn("修改启动条件信息不完整，请检查。");
            return OperationResult.fail(ResManager.loadKDString("修改启动条件信息不完整，请检查。",
                    "WFImplementService_26", "bos-wf-devops"));
        }

        // 获取目标BPMN模型
        BpmnModel bpmnModel = this.getInternalBpmnModel(modelId);
        // The model must exist and parse before any entry is checked.
        if (bpmnModel == null) {
            logger.warn("修改启动条件失败，未找到对应的BPMN模型。");
            return OperationResult.fail(
                    ResManager.loadKDString("修改启动条件失败，未找到对应的BPMN模型。",
                    "WFImplementService_27", "bos-wf-devops"));
        }

        // 初始化BpmnModelDto
        BpmnModelDto bpmnModelDto = new BpmnModelDto(bpmnModel);
        // 设置模型id，保存时按id更新已有模型
        bpmnModelDto.setModelId(modelId);

        // 修改tree中的条件：基础资料不为空代表修改基础资料、值不为空代表修改值，二者不能同时传入
        for (ConditionInfo conditionInfo : conditionInfos) {
            // A null entry stops processing at that position.
            if (null == conditionInfo) {
                return OperationResult.fail(ResManager.loadKDString("修改启动条件失败，修改条件列表中存在null。",
                        "WFImplementService_28", "bos-wf-devops"));
            }
            // 同时传入基础资料类型和值类型无效
            if (conditionInfo.getNewBaseMaterial() != null && conditionInfo.getNewValue() != null) {
                // Each entry must choose exactly one kind of change. Giving both a new base
                // material and a new value is rejected.
                logger.warn("修改启动条件失败，修改条件值时，不能同时修改基础资料类型和值类型！");
                return OperationResult.fail(
                        ResManager.loadKDString("修改启动条件失败，修改条件值时，不能同时修改基础资料类型和值类型！",
                        "WFImplementService_29", "bos-wf-devops"));
            }
            // 基础资料和目标值不能同时为空
            if ((conditionInfo.getNewBaseMaterial() == null || conditionInfo.getNewBaseMaterial().isEmpty())
                    && conditionInfo.getNewValue() == null) {
                // An entry with an empty or null base material and a null value has no target and
                // is rejected.
                return OperationResult.fail(ResManager.loadKDString("修改启动条件失败，修改目标值不存在。",
                        "WFImplementService_30", "bos-wf-devops"));
            }
            // 修改条件tree
            OperationResult<BpmnModelDto> updateStartupConditionResult = bpmnModelDto
                    .updateStartupCondition(conditionInfo);
            // The DTO's own failure message is returned unchanged.
            if (!updateStartupConditionResult.isSuccess()) {
                return OperationResult.fail(updateStartupConditionResult.getMessage());
            }
        }

        // The expression is rebuilt only after every tree edit has succeeded.
        try {
            // 修改条件expression
            updateStartConditionExpression(bpmnModel, conditionInfos);

            // 保存目标模型
            OperationResult<Long> saveModelResult = this.saveModel(bpmnModelDto);
            // The data returned is the DTO's model id, which was set to the input modelId.
            if (saveModelResult.isSuccess()) {
                return OperationResult.success(ResManager.loadKDString("启动条件修改成功！",
                        "WFImplementService_31", "bos-wf-devops"), bpmnModelDto.getModelId());
            }
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("启动条件修改在保存时失败，原因：%s。",
                    "WFImplementService_42", "bos-wf-devops"), saveModelResult.getMessage()));
        } catch (Exception e) {
            // Exceptions from rebuilding the expression or saving end up here.
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("启动条件修改失败，原因：%s。",
                    "WFImplementService_32", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
        }

    }

    /**
     * Same flow as updateStartUpConditions, but for sequence-flow conditions. Each
     * SequenceConditionInfo names a flow by sequenceId and a row by rowId. After the tree edits,
     * the expression of every touched flow is rebuilt from the entries for that flow.
     */
    @Override
    public OperationResult<Long> updateSequenceConditions(Long modelId, List<SequenceConditionInfo> sequenceConditionInfos) {
        // 参数合法性检查
        if (modelId == null || sequenceConditionInfos == null || sequenceConditionInfos.isEmpty()) {
            // A null or empty list is rejected.
            return OperationResult.fail(ResManager.loadKDString("修改分支条件参数不完整，请检查。",
                    "WFImplementService_33", "bos-wf-devops"));
        }
        // 获取目标BPMN模型
        BpmnModel bpmnModel = this.getInternalBpmnModel(modelId);
        // Fails when the graph cannot be loaded or parsed.
        if (bpmnModel == null) {
            logger.info("修改条件失败，未找到对应的BPMN模型。");
            return OperationResult.fail(ResManager.loadKDString("未找到对应的BPMN模型！",
                    "WFImplementService_23", "bos-wf-devops"));
        }
        // 初始化BpmnModelDto
        BpmnModelDto bpmnModelDto = new BpmnModelDto(bpmnModel);
        // 设置模型id，保存时按id更新已有模型
        bpmnModelDto.setModelId(modelId);

        // 修改流程tree中基础资料和目标值
        for (SequenceConditionInfo sequenceConditionInfo : sequenceConditionInfos) {
            // Entries are checked in list order, and the first null entry stops processing.
            if (null == sequenceConditionInfo) {
                return OperationResult.fail(ResManager.loadKDString("修改条件列表中存在null。",
                        "WFImplementService_34", "bos-wf-devops"));
            }
            // 同时传入基础资料类型和值类型无效
            if (sequenceConditionInfo.getNewBaseMaterial() != null && sequenceConditionInfo.getNewValue() != null) {
                // Same exclusivity rule as for start conditions: a base material and a value
                // cannot both be given.
                logger.info("修改分支条件失败，修改条件值时，不能同时传入基础资料类型和值类型！");
                return OperationResult.fail(
                        ResManager.loadKDString("修改分支条件失败，修改分支条件值时，不能同时传入基础资料类型和值类型！",
                        "WFImplementService_35", "bos-wf-devops"));
            }
            // 基础资料和目标值不能同时为空
            if ((sequenceConditionInfo.getNewBaseMaterial() == null || sequenceConditionInfo.getNewBaseMaterial().isEmpty())
                    && sequenceConditionInfo.getNewValue() == null) {
                // An entry must carry either a non-empty base material or a value.
                return OperationResult.fail(ResManager.loadKDString("修改分支条件失败，修改目标值不存在。",
                        "WFImplementService_36", "bos-wf-devops"));
            }
            // 修改条件tree
            OperationResult<BpmnModelDto> updateSequenceConditionResult =
                    bpmnModelDto.updateSequenceCondition(sequenceConditionInfo);
            // Stops on the first entry the DTO cannot apply, returning its message.
            if (!updateSequenceConditionResult.isSuccess()) {
                return OperationResult.fail(updateSequenceConditionResult.getMessage());
            }
        }

        // Grouping lets updateSequenceConditionExpression assume all its entries share one flow.
        // For example, entries for flow A rows 0 and 2 and flow B row 1 give two groups, and each
        // flow's expression is rebuilt once.
        try {
            // 修改条件expression: each flow's expression is rebuilt from that flow's entries.
            Map<String, List<SequenceConditionInfo>> flowConditionInfos = new HashMap<>();
            for (SequenceConditionInfo sequenceConditionInfo : sequenceConditionInfos) {
                // computeIfAbsent creates the list the first time a sequenceId appears; later
                // entries for the same flow are appended in input order.
                flowConditionInfos.computeIfAbsent(sequenceConditionInfo.getSequenceId(), k -> new ArrayList<>())
                        .add(sequenceConditionInfo);
            }
            // HashMap iteration order is unspecified, but each flow is rebuilt independently, so
            // the order has no effect on the result.
            for (List<SequenceConditionInfo> flowInfos : flowConditionInfos.values()) {
                updateSequenceConditionExpression(bpmnModel, flowInfos);
            }

            // 保存流程模型
            OperationResult<Long> saveOperationResult = this.saveModel(bpmnModelDto);
            // Saved once after all flows are rebuilt.
            if (saveOperationResult.isSuccess()) {
                return OperationResult.success(ResManager.loadKDString("分支条件修改成功！",
                        "WFImplementService_37", "bos-wf-devops"), bpmnModelDto.getModelId());
            }
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("分支条件修改失败，原因：%s。",
                    "WFImplementService_38", "bos-wf-devops"), saveOperationResult.getMessage()));
        } catch (Exception e) {
            // Covers exceptions from grouping, from the cast in updateSequenceConditionExpression,
            // and from saving.
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("分支条件修改失败，原因：%s。",
                    "WFImplementService_38", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
        }
    }

    /**
     * 获取所有节点Elements
     *
     * @param modelId 模型id
     * @return 所有节点Elements
     */
    @Override
    public OperationResult<Collection<FlowElement>> getAllFlowElements(Long modelId) {
        // A null id is rejected before any repository access.
        if (modelId == null) {
            return OperationResult.fail(ResManager.loadKDString("获取所有FlowElement失败，modelId为空！",
                    "WFImplementService_39", "bos-wf-devops"));
        }

        // 获取目标模型
        BpmnModel bpmnModel = this.getInternalBpmnModel(modelId);
        // Fails when the graph resource is missing or cannot be parsed.
        if (bpmnModel == null) {
            return OperationResult.fail(ResManager.loadKDString("获取所有FlowElement失败，未找到对应的BPMN模型！",
                    "WFImplementService_40", "bos-wf-devops"));
        }
        // Read-only: the DTO is built only to list the elements, and nothing is saved.
        BpmnModelDto bpmnModelDto = new BpmnModelDto(bpmnModel);
        Collection<FlowElement> allFlowElements = bpmnModelDto.getAllFlowElements();
        return OperationResult.success(ResManager.loadKDString("获取FlowElements成功。",
                "WFImplementService_41", "bos-wf-devops"), allFlowElements);
    }

    /**
     * Returns the start condition entries of the main process without changing anything.
     */
    @Override
    public OperationResult<List<ConditionalEntity>> getStartCondition(Long modelId) {
        // A null modelId is rejected before any lookup.
        if (modelId == null) {
            return OperationResult.fail(ResManager.loadKDString("获取流程启动条件失败，modelId为空！",
                    "WFImplementService_52", "bos-wf-devops"));
        }

        // 获取目标模型
        BpmnModel bpmnModel = this.getInternalBpmnModel(modelId);
        // The model id is included in the message to identify which lookup failed.
        if (bpmnModel == null) {
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("获取流程启动条件失败(modelId=%s)，未找到对应的BPMN模型！",
                    "WFImplementService_44", "bos-wf-devops"), modelId));
        }

        kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
        // A model without a main process or without a start rule gives a failure, not an empty
        // list.
        if (mainProcess == null
                || mainProcess.getStartupcondrule() == null) {
            return OperationResult.fail(
                    String.format(ResManager.loadKDString("获取流程启动条件失败(modelId=%s)，流程主流程或者启动条件不存在。",
                    "WFImplementService_45", "bos-wf-devops"), modelId));
        }

        // The entries are returned as the rule holds them; this method adds no filtering or
        // copying.
        List<ConditionalEntity> conditionalEntities = mainProcess.getStartupcondrule().getEntryentity();
        return OperationResult.success(ResManager.loadKDString("获取启动条件成功。",
                "WFImplementService_46", "bos-wf-devops"), conditionalEntities);
    }

    /**
     * Renames one node through BpmnModelDto.setNodeName and saves the model. Returns no data, only
     * a message.
     */
    @Override
    public OperationResult<Void> modifyNodeName(NodeNameModifyParam nodeNameModifyParam) {
        // 参数合法性校验
        if (nodeNameModifyParam == null) {
            // A null parameter object is rejected before its fields are read.
            return OperationResult.fail(ResManager.loadKDString("修改节点名称失败，NodeNameModifyParam不能为空。",
                    "WFImplementService_54", "bos-wf-devops"));
        }
        Long modelId = nodeNameModifyParam.getModelId();
        String nodeId = nodeNameModifyParam.getNodeId();
        String newNodeName = nodeNameModifyParam.getNewNodeName();
        // All three values are required. Only null is rejected; an empty name is passed on to the
        // DTO.
        if (modelId == null || nodeId == null || newNodeName == null) {
            logger.warn("修改节点名称失败，入参不完整。");
            return OperationResult.fail(ResManager.loadKDString("修改节点名称失败，请检查入参是否正确。",
                    "WFImplementService_47", "bos-wf-devops"));
        }
        // 获取目标模型BPMN
        BpmnModel bpmnModel = this.getInternalBpmnModel(modelId);
        // Unlike the other lookups, this failure is logged as an error.
        if (bpmnModel == null) {
            logger.error("修改节点名称失败，未找到对应的BPMN模型。");
            return OperationResult.fail(String.format(
                    ResManager.loadKDString("修改节点名称失败(modelId=%s)，未找到对应的BPMN模型！",
                    "WFImplementService_48", "bos-wf-devops"), modelId));
        }
        try {
            // 修改节点名称
            BpmnModelDto bpmnModelDto = new BpmnModelDto(bpmnModel);
            bpmnModelDto.setModelId(modelId);
            // If the DTO reports failure, the model is not saved.
            OperationResult<BpmnModelDto> setNodeNameResult = bpmnModelDto.setNodeName(nodeId, newNodeName);
            if (!setNodeNameResult.isSuccess()) {
                return OperationResult.fail(setNodeNameResult.getMessage());
            }
            // 保存修改结果
            OperationResult<Long> saveModelResult = this.saveModel(bpmnModelDto);
            // Failure to save is reported with the save result's message.
            if (!saveModelResult.isSuccess()) {
                return OperationResult.fail(String.format(
                        ResManager.loadKDString("修改节点名称失败，原因：%s。",
                        "WFImplementService_53", "bos-wf-devops"), saveModelResult.getMessage()));
            }
            // 返回修改结果
            return OperationResult.success(String.format(
                    ResManager.loadKDString("修改节点名称成功，新节点名称：%s。",
                    "WFImplementService_51", "bos-wf-devops"), newNodeName));
        } catch (Exception e) {
            // Catches exceptions from the rename or the save.
            logger.error("修改节点名称失败，原因："+ e);
            return OperationResult.fail(String.format(ResManager.loadKDString("修改节点名称失败，原因：%s。",
                    "WFImplementService_53", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));

        }

    }

    /**
     * 根据modelId获取BPMN模型，仅内部使用
     *
     * @param modelId 模型ID
     * @return BPMN模型
     */
    private BpmnModel getInternalBpmnModel(Long modelId) {

        // 获取 RepositoryService 实例
        RepositoryService service = getRepositoryService();
        // RepositoryService can be null when WorkflowService is not registered, and this method
        // then returns null rather than throwing.
        if (service == null) {
            logger.error("获取 RepositoryService 实例失败");
            return null;
        }

        // 获取资源实体
        ResourceEntity resource = service.getResourceByModelIdAndType(modelId, "graph_json");
        // Only the graph_json resource is used; the model is rebuilt from that JSON.
        if (resource == null) {
            logger.error(String.format("未能找到 modelId: {%s} 对应的资源", modelId));
            return null;
        }

        // 获取资源的数据
        String json = resource.getData();
        // Parse failures are logged and turned into null, so callers cannot tell a bad JSON from a
        // missing resource.
        BpmnModel bpmnModel = null;
        try {
            // DesignerModelUtil turns the designer JSON into a BpmnModel.
            bpmnModel = DesignerModelUtil.getBpmnModel(json);
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
        return bpmnModel;
    }

    /**
     * 创建一个ModelEntity
     *
     * @param bpmnModelDto 流程ModelDto，提供BPMN模型和分类信息
     * @return 创建的ModelEntity
     */
    private ModelEntityImpl getModelEntity(BpmnModelDto bpmnModelDto) {
        // Builds a new, unsaved entity from the main process. Key and name come from the process
        // id and name, the type is fixed to AuditFlow, and creator and modifier are both the
        // current request user.
        BpmnModel bpmnModel = bpmnModelDto.getBpmnModel();
        kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
        ModelEntityImpl model = new ModelEntityImpl();
        model.setName(mainProcess.getProcessName());
        model.setKey(mainProcess.getId());
        model.setBusinessId(mainProcess.getBusinessId());
        model.setDescription(mainProcess.getProcessDocumentation());
        model.setCategory(bpmnModelDto.getCategoryId());
        model.setType(ModelType.AuditFlow.name());
        // The current user's id is converted to Long and used for both creator and modifier.
        Long userIdL = Long.valueOf(RequestContext.get().getUserId());
        model.setCreatorId(userIdL);
        model.setModifierId(userIdL);
        model.setOrgUnitId(mainProcess.getOrgUnitId());
        String entraBillId = mainProcess.getEntraBillId();
        model.setEntraBillId(entraBillId);
        model.setEntraBill(mainProcess.getEntraBill());
        // The application id is derived from the entry bill id, so the bill id must be set on the
        // main process for it to resolve.
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);
        model.setApplicationId(appId);
        model.setCreateDate(WfUtils.now());
        // Uses the same "sub"/"main" marker values as constructDuplicateProperties and
        // modifyModelEntity.
        if (mainProcess.isSubProcess()) {
            model.setPrimarySubprocess("sub");
        } else {
            model.setPrimarySubprocess("main");
        }
        return model;
    }

    /**
     * 校验基础资料合法性
     *
     * @param duplicateProperties 基础资料属性
     * @param isModify            为true时不校验流程编码是否重复
     */
    private void checkBaseData(Map<String, Object> duplicateProperties, boolean isModify) {
        // A null map skips every check.
        if (duplicateProperties == null) {
            return;
        }
        // Problems are collected into one message and thrown together at the end, so a single
        // exception can report a bad key and a bad business id at once.
        StringBuilder errorMsg = new StringBuilder();
        // 校验流程编码是否合法
        String modelKey = (String) duplicateProperties.get(MODELKEY);
        // The three key format checks form an else-if chain, so only the first format problem is
        // reported. "1abc" fails the pattern. A key longer than the configured maximum fails the
        // length check. "myTaskFlow" matches the keyword rule because "y" comes right before
        // "Task" and is rejected. "Task1" passes, because no letter comes before "Task".
        if (modelKey != null) {
            // The maximum key length comes from workflow configuration, not from a constant.
            int maxKeyLength = WfConfigurationUtil.getWorkflowProcessKeyMaxLength();
            if (!PluginUtil.matchPattern("^[A-Za-z][A-Za-z0-9_]*$", modelKey)) {
                errorMsg.append(ResManager.loadKDString("“流程编码”请使用字母、数字、下划线的组合方式，且必须以字母开头。",
                        "WorkflowModelWizardBaseInfoPlugin_9", "bos-wf-formplugin"));
            } else if (modelKey.length() > maxKeyLength) {
                errorMsg.append(String.format(ResManager.loadKDString("“流程编码”长度不能超过%1$s个字符。",
                        "WorkflowModelWizardBaseInfoPlugin_13", "bos-wf-formplugin"), maxKeyLength));
            } else if (modelKey.matches(
                    "([A-Za-z0-9_])*[A-Za-z](Task|Activity|SubProcess|Node|Element|Gateway|Flow|Event)([A-Za-z0-9_])*")) {
                errorMsg.append(ResManager.loadKDString(
                        "“流程编码”不能包含XxxTask、XxxActivity、XxxSubProcess、XxxNode、XxxElement、XxxGateway、XxxFlow、XxxEvent等流程关键字。",
                        "WorkflowModelWizardBaseInfoPlugin_15", "bos-wf-formplugin"));
            }
            // The duplicate lookup runs whether or not a format check failed. It is skipped in
            // modify mode when the key is unchanged.
            if (!isModify) {
                if (this.checkModelKey(modelKey)) {
                    errorMsg.append(String.format(ResManager.loadKDString("编码“%s”已存在。",
                            "WorkflowModelWizardBaseInfoPlugin_11", "bos-wf-formplugin"), modelKey));
                }
            }
        }
        // 校验业务编码
        Object businessIdObj = duplicateProperties.get(MODELBUSINESSID);
        // Business id validation is delegated to WfUtils, and its returned text is appended to the
        // collected message.
        if (businessIdObj != null) {
            String businessId = businessIdObj.toString();
            errorMsg.append(WfUtils.validateBusinessId(businessId));
        }
        // Throws only when something was collected. copyModel catches the exception; modifyModel
        // lets it reach its caller.
        if (errorMsg.length() > 0) {
            throw new IllegalArgumentException(errorMsg.toString());
        }
    }

    /**
     * 校验流程编号是否重复
     *
     * @param modelKey 流程编码
     * @return true：重复；false：不重复
     */
    private boolean checkModelKey(String modelKey) {
        // Counts wf_model rows with this key through the repository query builder.
        RepositoryService repositoryService = getRepositoryService();
        EntityQueryBuilder<ModelEntity> eb = repositoryService.createModelQuery();
        eb.addFilter(MODELKEY, modelKey);
        // Any count above zero means the key is already taken.
        Long count = repositoryService.getModelCountByQuery(eb);
        return count > 0L;
    }

    /**
     * Builds the property map for a copy or a modify, using each field from the parameter when it
     * is non-null and otherwise the value from the source main process.
     */
    private Map<String, Object> constructDuplicateProperties(ModelModifyParam copyParam,
            kd.bos.workflow.bpmn.model.Process mainProcess, boolean isModify) {
        Map<String, Object> duplicateProperties = new HashMap<>(16);
        // 未传入的属性沿用原流程的值，复制时编码和业务编码追加"_copied"后缀
        if (isModify) {
            // Modify mode keeps the original key and business id when none are given.
            duplicateProperties.put(MODELKEY,
                    copyParam.getKey() != null ? copyParam.getKey() : mainProcess.getId());
            duplicateProperties.put(MODELBUSINESSID,
                    copyParam.getBusinessId() != null ? copyParam.getBusinessId() : mainProcess.getBusinessId());
        } else {
            // Copy mode appends "_copied" to the source key so the default differs from the
            // source, e.g. "leave" becomes "leave_copied".
            duplicateProperties.put(MODELKEY,
                    copyParam.getKey() != null ? copyParam.getKey() : mainProcess.getId() + "_copied");
            // A null source business id stays null instead of becoming "null_copied".
            duplicateProperties.put(MODELBUSINESSID,
                    copyParam.getBusinessId() != null ? copyParam.getBusinessId()
                            : mainProcess.getBusinessId() == null ? null : mainProcess.getBusinessId() + "_copied");
        }

        // Name, description and org unit fall back to the source process in both modes.
        duplicateProperties.put(MODELNAME, copyParam.getModelName() != null ? copyParam.getModelName() : mainProcess.getProcessName());
        duplicateProperties.put(MODELDESCRIPTION, copyParam.getDescription() != null ? copyParam.getDescription() : mainProcess.getProcessDocumentation());
        duplicateProperties.put(ORGUNITID,
                copyParam.getOrgUnitId() != null ? copyParam.getOrgUnitId() : mainProcess.getOrgUnitId());
        // Category has no fallback and may be null.
        duplicateProperties.put(CATEGORY, copyParam.getCategoryId());
        // The result is "main" unless getIsSubprocess() is Boolean.TRUE; the source process's own
        // sub-process flag is not read.
        String primarySubProcessResult = "main";
        // 判断是否为子流程
        if (Boolean.TRUE.equals(copyParam.getIsSubprocess())) {
            primarySubProcessResult = "sub";
        }
        duplicateProperties.put(ISSUBPROCESS, primarySubProcessResult);
        return duplicateProperties;
    }

    /**
     * 复制新的流程模型的时候，需要的属性
     *
     * @param copyParam 入参
     * @return Map
     */
    private Map<String, Object> constructDuplicateProperties(ModelModifyParam copyParam) {
        // Template copies have no source main process here, so every value is taken from the
        // parameter as given, nulls included.
        Map<String, Object> duplicateProperties = new HashMap<>(16);
        duplicateProperties.put(MODELKEY, copyParam.getKey());
        duplicateProperties.put(MODELNAME, copyParam.getModelName());
        duplicateProperties.put(MODELBUSINESSID, copyParam.getBusinessId());
        duplicateProperties.put(MODELDESCRIPTION, copyParam.getDescription());
        duplicateProperties.put(ORGUNITID, copyParam.getOrgUnitId());
        duplicateProperties.put(CATEGORY, copyParam.getCategoryId());
        // Same "main"/"sub" rule as the three-argument variant.
        String primarySubProcessResult = "main";
        // 判断是否为子流程
        if (Boolean.TRUE.equals(copyParam.getIsSubprocess())) {
            primarySubProcessResult = "sub";
        }
        duplicateProperties.put(ISSUBPROCESS, primarySubProcessResult);
        return duplicateProperties;
    }

    /**
     * 获取RepositoryService
     *
     * @return RepositoryService
     */
    private RepositoryService getRepositoryService() {
        // Returns null when WorkflowService is not registered. getInternalBpmnModel and
        // getModelEntityByModelId check for that null.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        if (wfService == null) {
            return null;
        }
        return wfService.getRepositoryService();
    }

    /**
     * 修改模型相关的属性
     *
     * @param modelId     目标模型id
     * @param modifyParam 修改属性入参
     * @return 修改后的模型Entity
     */
    private OperationResult<ModelEntity> modifyModelEntity(Long modelId, ModelModifyParam modifyParam) {
        // Only non-null fields in modifyParam overwrite the entity; missing fields keep their
        // stored values.
        ModelEntity modelEntity = getModelEntityByModelId(modelId);
        if (modelEntity == null) {
            return OperationResult.fail(String.format(ResManager.loadKDString("未找到modelId：%s 对应的流程。",
                    "WFImplementService_43", "bos-wf-devops"), modelId));
        }
        // Name, key, business id, description, org unit and category follow the same rule: set
        // only when given.
        if (modifyParam.getModelName() != null) {
            modelEntity.setName(modifyParam.getModelName());
        }
        if (modifyParam.getKey() != null) {
            modelEntity.setKey(modifyParam.getKey());
        }
        if (modifyParam.getBusinessId() != null) {
            modelEntity.setBusinessId(modifyParam.getBusinessId());
        }
        if (modifyParam.getDescription() != null) {
            modelEntity.setDescription(modifyParam.getDescription());
        }
        if (modifyParam.getOrgUnitId() != null) {
            modelEntity.setOrgUnitId(modifyParam.getOrgUnitId());
        }
        if (modifyParam.getCategoryId() != null) {
            modelEntity.setCategory(modifyParam.getCategoryId());
        }
        // Unlike the fields above, the sub-process marker is always rewritten, so a null flag
        // resets the model to "main".
        Boolean isSubprocess = modifyParam.getIsSubprocess();
        if (Boolean.TRUE.equals(isSubprocess)) {
            modelEntity.setPrimarySubprocess("sub");
        } else {
            modelEntity.setPrimarySubprocess("main");
        }
        return OperationResult.success(modelEntity);
    }

    /**
     * 通过id获取流程Entity
     *
     * @param modelId 目标modelId
     * @return kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity
     */
    private ModelEntity getModelEntityByModelId(Long modelId) {
        // 获取 RepositoryService 实例
        RepositoryService service = getRepositoryService();
        // Without the repository there is nothing to query, and callers treat null as "not found".
        if (service == null) {
            return null;
        }
        // Queries wf_model by primary id and returns the first row, or null when there is none.
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", modelId)};
        // Only the first row is used.
        List<ModelEntity> models = service.findEntitiesByFilters("wf_model", filters);
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * 根据bpmnModel和新的条件列表表达式,修改表达式
     *
     * @param bpmnModel               目标bpmnModel
     * @param sequenceConditionInfos  修改流程条件列表，同一连接线的条件
     */
    private void updateSequenceConditionExpression(BpmnModel bpmnModel,
            List<SequenceConditionInfo> sequenceConditionInfos) {
        // 查找流程Element
        FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(sequenceConditionInfos.get(0).getSequenceId());
        // All entries belong to one flow, looked up by the first entry's sequenceId, and their
        // rowIds are matched against its rows. If the element is not a SequenceFlow, the cast
        // throws, and the caller's catch turns that into a failure.
        ConditionalRuleEntity conditionalRule = ((SequenceFlow) flowElement).getConditionalRule();
        // Rows are indexed by their position in this list, which is what rowId refers to.
        List<ConditionalEntity> conditionalEntities = conditionalRule.getEntryentity();
        // Collects the state maps that ConditionalRuleHelper turns into the new expression.
        List<Map<String, Object>> items = new ArrayList<>();

        // The index advances for every entry, even those without persistent state, so rowId keeps
        // matching the row's position in the list.
        int index = 0;
        for (ConditionalEntity conditionalEntity : conditionalEntities) {
            Map<String, Object> persistentState =
                    (Map<String, Object>) conditionalEntity.getPersistentState();
            if (conditionalEntity.getPersistentState() != null) {
                // Copies paramnumber, logic and operation into the keys expression, logaic and
                // comparetype, which are the keys the expression builder reads. The state map is
                // changed directly.
                persistentState.put("expression", persistentState.get("paramnumber"));
                persistentState.put("logaic", persistentState.get("logic"));
                persistentState.put("comparetype", persistentState.get("operation"));
                // 遍历修改条件
                for (SequenceConditionInfo sequenceConditionInfo : sequenceConditionInfos) {
                    // Only entries carrying a new base material change the value here; value-only
                    // entries affect the tree through the DTO and not this rebuild. With entries
                    // for rows 0 and 2, row 1 keeps its stored value.
                    if (null != sequenceConditionInfo.getNewBaseMaterial()
                            && index == sequenceConditionInfo.getRowId().intValue()) {
                        // 覆盖修改值
                        persistentState.put("value", sequenceConditionInfo.getNewBaseMaterial());
                        // The first matching entry for a row wins; later entries with the same
                        // rowId are ignored.
                        break;
                    }
                }
                // Rows without state are left out of the expression but still counted by the
                // index.
                items.add(persistentState);
            }
            index++;
        }
        // 生成表达式
        String newExpression = this.getExpressionFromWfCondition(items);
        // 更新流程条件表达式
        conditionalRule.setExpression(newExpression);
    }

    /**
     * 修改启动条件表达式
     *
     * @param bpmnModel      目标bpmnModel
     * @param conditionInfos 修改启动条件列表
     */
    private void updateStartConditionExpression(BpmnModel bpmnModel, List<ConditionInfo> conditionInfos) {
        // 拿到主流程的启动条件
        ConditionalRuleEntity startConditionalRule = bpmnModel.getMainProcess().getStartupcondrule();
        // The main process must have a start rule; a missing rule or main process throws, and the
        // caller's catch turns that into a failure.
        List<ConditionalEntity> conditionalEntities = startConditionalRule.getEntryentity();
        List<Map<String, Object>> items = new ArrayList<>();

        // Same row indexing as for sequence flows: rowId is the position in entryentity.
        int index = 0;
        for (ConditionalEntity conditionalEntity : conditionalEntities) {
            Map<String, Object> persistentState =
                    (Map<String, Object>) conditionalEntity.getPersistentState();
            if (conditionalEntity.getPersistentState() != null) {
                // Same key copying as in updateSequenceConditionExpression, so the helper sees the
                // keys it expects.
                persistentState.put("expression", persistentState.get("paramnumber"));
                persistentState.put("logaic", persistentState.get("logic"));
                persistentState.put("comparetype", persistentState.get("operation"));
                // 循环替换修改节点的新value
                for (ConditionInfo conditionInfo : conditionInfos) {
                    // Only base-material changes are written into the row value; the first entry
                    // matching the row is used.
                    if (null != conditionInfo.getNewBaseMaterial()
                            && index == conditionInfo.getRowId().intValue()) {
                        // 覆盖修改值
                        persistentState.put("value", conditionInfo.getNewBaseMaterial());
                        break;
                    }
                }
                items.add(persistentState);
            }
            index++;
        }

        // The rebuilt expression replaces the rule's previous one.
        String newExpression = this.getExpressionFromWfCondition(items);
        startConditionalRule.setExpression(newExpression);
    }

    /** 由节点的条件链转换成表达式
     *
     * @param itemsValue 修改条件列表
     * @return 新的流程条件表达式
     */
    private String getExpressionFromWfCondition(List<Map<String, Object>> itemsValue) {
        // Delegates to ConditionalRuleHelper, which builds the expression text from the ordered
        // state maps.
        return ConditionalRuleHelper.getConditionExpression(itemsValue);
    }

    /**
     * Imports one migrated process from serialized DeployModel content. It reads the first model,
     * checks that any existing model with the same key belongs to the same bill, runs the
     * migrated-data analysis, and stops if a blocking error type is found. Otherwise it imports,
     * passing along the containers the analysis filled.
     */
    @Override
    public OperationResult<List<AbnormalBaseDataDetail>> deployModelMigrated(String content) {
        // Empty content is rejected before deserialization.
        if (StringUtils.isEmpty(content)) {
            return OperationResult.fail(ResManager.loadKDString("导入内容为空。",
                    "WFImplementService_55", "bos-wf-devops"));
        }
        // Deserialization uses DeployModel's binder, and collection primary key values in the
        // content are ignored.
        DcxmlSerializer serializer = new DcxmlSerializer(DeployModel.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeployModel deployModel = (DeployModel) serializer.deserializeFromString(content, null);
        // Only the first model in the content is read.
        DynamicObject model = deployModel.getModels().get(0);
        String entrabill = model.getString("entrabill");
        String entrabillId = model.getString("entrabillid_id");
        String processType = model.getString("type");
        String processName = model.getString("name");
        String processNumber = model.getString("key");
        // The bill id is required because it is compared with the stored model and drives the
        // import.
        if (StringUtils.isEmpty(entrabillId)) {
            return OperationResult.fail(ResManager.loadKDString("单据id为空。",
                    "WFImplementService_56", "bos-wf-devops"));
        }
        ImportFileInfo info = new ImportFileInfo();
        info.setContent(content);
        info.setEntraBill(entrabill);
        info.setProcName(processName);
        info.setProcNumber(processNumber);
        info.setProcType(processType);
        // Collects keys that already exist; the import step receives this set.
        Set<String> existingProcNumbers = new HashSet<>(1);
        // Looks up an existing wf_model with the same key. A different bill id is rejected. The
        // same bill id marks the key as existing.
        DynamicObject dbModel = QueryServiceHelper.queryOne("wf_model",
                "id,key,entrabillid_id", new QFilter[]{new QFilter("key", "=", processNumber)});
        if (dbModel != null) {
            Object dbEntrabillidId = dbModel.get("entrabillid_id");
            if (!entrabillId.equals(dbEntrabillidId)) {
                return OperationResult.fail(ResManager.loadKDString("存在相同编码的流程但是单据id不同。",
                        "WFImplementService_57", "bos-wf-devops"));
            }
            existingProcNumbers.add(dbModel.getString("key"));
        }
        // The analysis fills these containers. The two inconsistency objects are then handed on to
        // importMigratedProcess.
        List<AbnormalBaseData> abnormalBaseDatas = new ArrayList<>();
        IDInconsistentBaseData idInconsistentBaseData = new IDInconsistentBaseData();
        NumberInconsistentBaseData numberInconsistentBaseData = new NumberInconsistentBaseData();
        List<AbnormalBaseDataDetail> analysisResult = ProcessMigrateUtil
                .processMigratedDataAnalysis(Collections.singletonList(info), abnormalBaseDatas,
                        idInconsistentBaseData, numberInconsistentBaseData);
        if (analysisResult != null && !analysisResult.isEmpty()) {
            for (AbnormalBaseDataDetail detail : analysisResult) {
                // Four error types block the import and come back with the details. Any other type
                // is allowed, and the same details are returned with success.
                if (BaseDataErrorType.METADATAERROR.getValue() == detail.getErrorType()
                        || BaseDataErrorType.BASEDATANOTEXIST.getValue() == detail.getErrorType()
                        || BaseDataErrorType.PROCBASEDATAREFERED_BASEDATANOTEXIST.getValue() == detail
                        .getErrorType()
                        || BaseDataErrorType.MUTISAMENUMBER.getValue() == detail.getErrorType()) {
                    return OperationResult.fail(
                            ResManager.loadKDString("流程迁移数据校验出现异常。",
                                    "WFImplementService_58","bos-wf-devops"),analysisResult);
                }
            }
        }

        // Runs only when no blocking error was found.
        ServiceFactory.getService(WorkflowService.class).getRepositoryService()
                .importMigratedProcess(Collections.singletonList(info), idInconsistentBaseData,
                        numberInconsistentBaseData, existingProcNumbers);
        return OperationResult.success(analysisResult);
    }

    /**
     * Imports several migrated schemes. It follows the same steps as deployModelMigrated, but
     * checks each key against enabled wf_processdefinition rows instead of wf_model.
     */
    @Override
    public OperationResult<List<AbnormalBaseDataDetail>> deploySchemeMigrated(List<ImportSchemeParameter> parameters) {
        // A null or empty list goes straight to the failure at the end.
        if (parameters != null && !parameters.isEmpty()) {
            List<AbnormalBaseData> abnormalBaseDatas = new ArrayList<>();
            IDInconsistentBaseData idInconsistentBaseData = new IDInconsistentBaseData();
            NumberInconsistentBaseData numberInconsistentBaseData = new NumberInconsistentBaseData();
            Set<String> existingProcNumbers = new HashSet<>(parameters.size());
            Map<String, String> procDefKeyEntryIdMap = new HashMap<>(parameters.size());
            List<ImportFileInfo> importFileInfos = new ArrayList<>();
            // 解析各方案内容，跳过无需导入和内容为空的方案
            for (ImportSchemeParameter parameter : parameters) {
                // Schemes marked DONOTHING are skipped before their content is parsed.
                if (parameter.getImportType() == ImportType.DONOTHING) {
                    continue;
                }
                String content = parameter.getSchemeContent();
                // Empty content is skipped silently rather than rejected.
                if (StringUtils.isEmpty(content)) {
                    continue;
                }
                // A new serializer with ExportScheme's binder is created for each scheme.
                DcxmlSerializer serializer = new DcxmlSerializer(ExportScheme.getDCBinder());
                serializer.setColloctionIgnorePKValue(true);
                ExportScheme exportScheme = (ExportScheme) serializer.deserializeFromString(content, null);
                DynamicObject schemeModel = null;
                // Only the first process definition of a scheme is used. A scheme without one adds
                // nothing to the import list.
                if (exportScheme.getProcessDefinitions() != null && !exportScheme.getProcessDefinitions().isEmpty()) {
                    schemeModel = exportScheme.getProcessDefinitions().get(0);
                }

                if (schemeModel != null) {
                    ImportFileInfo info = new ImportFileInfo();
                    info.setContent(content);
                    info.setEntraBill(schemeModel.getString("entrabill"));
                    info.setProcName(schemeModel.getString("name"));
                    info.setProcNumber(schemeModel.getString("key"));
                    info.setProcType(schemeModel.getString("type"));
                    importFileInfos.add(info);
                    // Maps each process key to its bill id for the consistency check. If two
                    // schemes share a key, the later one's bill id replaces the earlier one.
                    procDefKeyEntryIdMap.put(schemeModel.getString("key"), schemeModel.getString("entrabillid_id"));
                }
            }

            // 已存在同编码的流程定义时，单据id必须一致
            DynamicObjectCollection dbProcDefs = QueryServiceHelper.query("wf_processdefinition", "id,key,entrabillid_id",
                    new QFilter[]{new QFilter("key", "in", procDefKeyEntryIdMap.keySet()), new QFilter("enable", "=", "enable")});
            // Only enabled process definitions are compared. A key match with a different bill id
            // rejects the whole batch before any import.
            for (DynamicObject dbProcDef : dbProcDefs) {
                Object dbEntraBillId = dbProcDef.get("entrabillid_id");
                Object dbProcDefKey = dbProcDef.get("key");
                // Rows with a null bill id or key are not compared and not marked as existing.
                if (dbEntraBillId != null && dbProcDefKey != null) {
                    if (!dbEntraBillId.toString().equals(procDefKeyEntryIdMap.get(dbProcDefKey))) {
                        return OperationResult.fail(ResManager.loadKDString("存在相同编码的流程但是单据id不同。", "WFImplementService_60", "bos-wf-devops"));
                    }
                    existingProcNumbers.add(dbProcDefKey.toString());
                }
            }

            // All collected schemes are analysed together, filling the shared containers.
            List<AbnormalBaseDataDetail> analysisResult = ProcessMigrateUtil.processMigratedDataAnalysis(importFileInfos, abnormalBaseDatas, idInconsistentBaseData, numberInconsistentBaseData);
            if (analysisResult != null && !analysisResult.isEmpty()) {
                for (AbnormalBaseDataDetail detail : analysisResult) {
                    // The same four blocking error types as for single-process import.
                    if (BaseDataErrorType.METADATAERROR.getValue() == detail.getErrorType() || BaseDataErrorType.BASEDATANOTEXIST.getValue() == detail.getErrorType() || BaseDataErrorType.PROCBASEDATAREFERED_BASEDATANOTEXIST.getValue() == detail.getErrorType() || BaseDataErrorType.MUTISAMENUMBER.getValue() == detail.getErrorType()) {
                        return OperationResult.fail(ResManager.loadKDString("流程迁移数据校验出现异常。", "WFImplementService_61", "bos-wf-devops"), analysisResult);
                    }
                }
            }

            // Imports every collected scheme in one call, with the existing-key set and the
            // analysis containers.
            ServiceFactory.getService(WorkflowService.class).getRepositoryService().importMigratedSchemes(importFileInfos, idInconsistentBaseData, numberInconsistentBaseData, existingProcNumbers, "a479ec06000000ac");
            return OperationResult.success(analysisResult);
        } else {
            // Reached only for a null or empty parameter list. A list whose entries were all
            // skipped still reaches the import above with no schemes.
            return OperationResult.fail(ResManager.loadKDString("入参为空。", "WFImplementService_59", "bos-wf-devops"));
        }

    }
}
