package kd.bos.workflow.implement.service;

import java.util.Collection;
import java.util.List;

import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseDataDetail;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter;
import kd.bos.workflow.implement.service.bean.BpmnModelDto;
import kd.bos.workflow.implement.service.bean.ConditionInfo;
import kd.bos.workflow.implement.service.bean.ModelCopyParam;
import kd.bos.workflow.implement.service.bean.ModelModifyParam;
import kd.bos.workflow.implement.service.bean.NodeNameModifyParam;
import kd.bos.workflow.implement.service.bean.OperationResult;
import kd.bos.workflow.implement.service.bean.RoleInfo;
import kd.bos.workflow.implement.service.bean.SequenceConditionInfo;
import kd.bos.workflow.validation.ValidationError;

/**
 * Service for working on stored workflow models by id: copying, modifying, validating, and editing
 * conditions, participant roles and node names. Outcomes come back wrapped in OperationResult.
 */
public interface WFImplementService {
	
	/**
	 * 复制流程模型
	 * 
	 * @param modelCopyParam 复制参数
	 * @return 复制后的流程模型
	 */
	OperationResult<BpmnModelDto> copyModel(ModelCopyParam modelCopyParam);
	
	/**
	 * 修改流程模型基本信息
	 * 
	 * @param modelModifyParam 模型的基本信息
	 * @return 修改结果
	 */
	OperationResult<Long> modifyModel(ModelModifyParam modelModifyParam);
	
	/**
	 * 验证流程模型
	 * 
	 * @param bpmnModelDto 流程模型
	 * @return 验证结果
	 */
	OperationResult<List<ValidationError>> validateModel(BpmnModelDto bpmnModelDto);
	
	/**
	 * 保存流程模型
	 * 
	 * @param bpmnModelDto 流程模型
	 * @return 保存结果
	 */
	default OperationResult<Long> saveModel(BpmnModelDto bpmnModelDto) {
		// The default gives back null, not a failed OperationResult, so callers of an
		// implementation that does not override this must check for null before reading the
		// result.
		return null;
	}

	/**
	 * 修改参与人角色
	 * 
	 * @param info 修改对象信息
	 * @return 修改结果
	 */
	OperationResult<Long> updateParticipantRole(RoleInfo info);
	
	/**
	 * 修改流程启动条件
	 * 
	 * @param modelId 目标要修改的流程模型ID
	 * @param conditionInfos 修改启动条件的信息列表
	 * @return 修改结果
	 */
	OperationResult<Long> updateStartUpConditions(Long modelId, List<ConditionInfo> conditionInfos);
	
	/**
	 * 修改流程分支条件
	 * 
	 * @param modelId 目标要修改的流程模型ID
	 * @param sequenceConditionInfos 修改分支条件的信息列表
	 * @return 修改结果
	 */
	OperationResult<Long> updateSequenceConditions(Long modelId, List<SequenceConditionInfo> sequenceConditionInfos);
	
	/**
	 * 获取流程模型的所有节点
	 * 
	 * @param modelId 目标流程模型ID
	 * @return 目标流程模型的所有节点
	 */
	OperationResult<Collection<FlowElement>> getAllFlowElements(Long modelId);
	
	/**
	 * 获取流程模型的启动条件
	 * 
	 * @param modelId 目标流程模型ID
	 * @return 启动条件列表
	 */
	OperationResult<List<ConditionalEntity>> getStartCondition(Long modelId);
	
	/**
	 * 修改流程节点的名称
	 * 
	 * @param modifyParam 修改流程节点名称参数
	 * @return 修改结果
	 */
	OperationResult<Void> modifyNodeName(NodeNameModifyParam modifyParam);
	
	/**
	 * 部署迁移旧流程数据
	 * 
	 * @return 迁移的结果信息
	 */
	default OperationResult<List<AbnormalBaseDataDetail>> deployModelMigrated(String modelNum) {
		// Unless overridden, migration is reported as failed with an empty message and no detail
		// list, and nothing is deployed.
		return new OperationResult<>(false, "", null);
	}
	
	/**
	 * 部署迁移旧方案数据
	 * 
	 * @param importSchemes 方案信息列表
	 * @return 迁移的结果信息
	 */
	default OperationResult<List<AbnormalBaseDataDetail>> deploySchemeMigrated(List<ImportSchemeParameter> importSchemes) {
		// Same default as above: a failed result with an empty message and null data.
		return new OperationResult<>(false, "", null);
	}
}
