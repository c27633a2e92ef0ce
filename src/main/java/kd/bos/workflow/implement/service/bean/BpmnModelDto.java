/*
 * Wraps a BPMN model together with a category id and a model id, and edits that model in place:
 * startup conditions, branch conditions on sequence flows, role participants of user tasks, and
 * node names. Each edit method checks its input and the model first. On success it returns
 * OperationResult.success carrying this same object, so several edits can be applied one after
 * another to one wrapper before it is passed on. A failed up-front check returns
 * OperationResult.fail with a localized message before anything is written. Conditions and
 * participants are addressed by a zero-based row index into the list held by the process, the
 * sequence flow or the user task.
 */
package kd.bos.workflow.implement.service.bean;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.management.RoleEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.sdk.annotation.SdkInternal;

public class BpmnModelDto {
	
	/**
	 * The wrapped model has no setter, so every edit method works on the object given to the
	 * constructor and changes it in place.
	 */
	private BpmnModel bpmnModel;
	
	/**
	 * Stays null when the one-argument constructor is used, until setCategoryId fills it.
	 */
	private Long categoryId;
	
	/**
	 * Neither constructor sets this; only setModelId does. setNodeName puts it into its failure
	 * message, where it appears as null if it was never set.
	 */
	private Long modelId;
	
	@SdkInternal
	public BpmnModel getBpmnModel() {
		return this.bpmnModel;
	}
	
	public BpmnModelDto(BpmnModel bpmnModel, Long categoryId) {
		this.bpmnModel = bpmnModel;
		this.categoryId = categoryId;
	}
	
	public BpmnModelDto(BpmnModel bpmnModel) {
		this(bpmnModel, null);
	}
	
	public Long getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	
	/**
	 * Renames the main process and returns this, so the call can be chained with the other edits.
	 */
	public BpmnModelDto setName(ILocaleString name) {
		this.bpmnModel.getMainProcess().setName(name);
		return this;
	}
	
	/**
	 * 修改流程启动条件接口
	 * 
	 * 使用方式：
     * 1. 设置{@link ConditionInfo}对象的{@code newValue} 或者 {@code newBaseMaterial}，{@code newValue} 不为空时优先使用，新建的{@link ConditionInfo}对象必须指定{@link ConditionInfo#setRowId(Integer)}
     * 2. 调用指定的修改方法
	 * 
	 * 注意事项：
	 * 1. 修改流程的启动条件必须存在
	 * 2. 不允许修改启动条件的字段名称，只允许修改值以及比较方式
	 * 3. 启动条件只有一行需要修改，如果多行需要修改，请多次调用不同的行号
	 * 4. 行号应不小于零，只有传入的行号存在的情况下，才能修改指定的启动条件
	 * 
	 * @param conditionInfo 修改条件的实体对象，对象信息包括行号（rowId）、新的值（newValue）或者新的基础资料（newBaseMaterial）
	 * @return 修改结果
	 */
	public OperationResult<BpmnModelDto> updateStartupCondition(ConditionInfo conditionInfo) {
		if (conditionInfo == null) {
			return OperationResult.fail(ResManager.loadKDString("修改启动条件失败，不能传入空的修改信息实体。", "BpmnModelDto_1", "bos-wf-devops"));
		}
		if (this.bpmnModel == null || this.bpmnModel.getMainProcess() == null) {
			return OperationResult.fail(ResManager.loadKDString("修改启动条件失败，BPMN 模型或者主流程不存在。", "BpmnModelDto_2", "bos-wf-devops"));
		}
		kd.bos.workflow.bpmn.model.Process mainProcess = this.bpmnModel.getMainProcess();
		// Each entry of the startup rule's list is one condition row, and rowId indexes this list
		// from zero.
		List<ConditionalEntity> conditionalEntities = mainProcess.getStartupcondrule().getEntryentity();
		if (conditionalEntities == null || conditionalEntities.isEmpty()) {
			return OperationResult.fail(ResManager.loadKDString("修改启动条件失败，流程启动条件不存在。", "BpmnModelDto_3", "bos-wf-devops"));
		}
		
		int rowId = conditionInfo.getRowId();
		// Example: with 3 condition rows, rowId 0 to 2 pass, while rowId 3 or -1 fail here before
		// any row is touched.
		if (rowId < 0 || rowId >= conditionalEntities.size()) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改启动条件失败，目标修改行号(%s行)无效。", "BpmnModelDto_4", "bos-wf-devops"), rowId));
		}
		 
		ConditionalEntity targetConditionalEntity = conditionalEntities.get(rowId);
		// A slot in the list may hold null; that case gets the same invalid-row message.
		if (targetConditionalEntity == null) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改启动条件失败，目标修改行号(%s行)无效。", "BpmnModelDto_4", "bos-wf-devops"), rowId));
		}
		// A null compareType keeps the row's current operation, so a caller can change only the
		// value.
		if (conditionInfo.getCompareType() != null) {
			targetConditionalEntity.setOperation(conditionInfo.getCompareType());
		}
		// newValue wins when both are set. Otherwise newBaseMaterial is turned into a JSON string
		// and written to the same value field, so the value field is overwritten in either branch.
		if (conditionInfo.getNewValue() != null) {
			targetConditionalEntity.setValue(conditionInfo.getNewValue());
		} else {
			List<Map<String, String>> newBaseMaterial = conditionInfo.getNewBaseMaterial();
			String jsonValue = SerializationUtils.toJsonString(newBaseMaterial);
			targetConditionalEntity.setValue(jsonValue);
		}
		// The row was changed in place; this stores the same list back on the startup rule.
		mainProcess.getStartupcondrule().setEntryentity(conditionalEntities);
		return OperationResult.success(String.format(ResManager.loadKDString("第 %s 行的启动条件修改成功。", "BpmnModelDto_5", "bos-wf-devops"), rowId), this);
	}
	
	/**
	 * 修改流程模型分支条件
	 * 
	 * @param sequenceConditionInfo 修改的流程模型分支条件的信息
	 * @return 修改结果
	 */
	public OperationResult<BpmnModelDto> updateSequenceCondition(SequenceConditionInfo sequenceConditionInfo) {
		// A sequence id and a non-negative row index are both required; all of these checks share
		// one message.
		if (sequenceConditionInfo == null || sequenceConditionInfo.getSequenceId() == null 
				|| sequenceConditionInfo.getRowId() == null || sequenceConditionInfo.getRowId() < 0) {
			return OperationResult.fail(ResManager.loadKDString("修改分支条件失败，请检查传入的修改参数是否正确。", "BpmnModelDto_6", "bos-wf-devops"));
		}
		
		if (this.bpmnModel == null || this.bpmnModel.getMainProcess() == null) {
			return OperationResult.fail(ResManager.loadKDString("修改分支条件失败，BPMN 模型或者主流程不存在。", "BpmnModelDto_15", "bos-wf-devops"));
		}
		
		kd.bos.workflow.bpmn.model.Process mainProcess = this.bpmnModel.getMainProcess();
		// The sequence id is looked up among the main process's flow elements and must resolve to
		// a SequenceFlow, not to a node.
		FlowElement flowElement = mainProcess.getFlowElement(sequenceConditionInfo.getSequenceId());
		if (flowElement == null) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改分支条件失败，目标修改的分支ID(%s)对应的连接线不存在。", "BpmnModelDto_7", "bos-wf-devops"), sequenceConditionInfo.getSequenceId()));
		}
		if (!(flowElement instanceof SequenceFlow)) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改分支条件失败，目标修改ID(%s)对应的不是连接线。", "BpmnModelDto_8", "bos-wf-devops"), sequenceConditionInfo.getSequenceId()));
		}
		SequenceFlow sequenceFlow = (SequenceFlow) flowElement;
		ConditionalRuleEntity conditionalRule = sequenceFlow.getConditionalRule();
		// A flow with no conditional rule is treated like one with no rows, so any row index fails
		// on the next check.
		List<ConditionalEntity> conditionalEntities = conditionalRule == null ? null : conditionalRule.getEntryentity();
		// As for startup conditions, the row must exist in the branch's condition list.
		if (conditionalEntities == null || sequenceConditionInfo.getRowId() >= conditionalEntities.size()) {
			return OperationResult.fail(ResManager.loadKDString("修改分支条件失败，请检查传入的修改参数是否正确。", "BpmnModelDto_6", "bos-wf-devops"));
		}
		ConditionalEntity targetConditionalEntity = conditionalEntities.get(sequenceConditionInfo.getRowId());
		// Same value rules as for startup conditions: a null compareType keeps the operation, and
		// a non-null newValue takes priority over the base-material JSON.
		if (sequenceConditionInfo.getCompareType() != null) {
			targetConditionalEntity.setOperation(sequenceConditionInfo.getCompareType());
		}
		if (sequenceConditionInfo.getNewValue() != null) {
			targetConditionalEntity.setValue(sequenceConditionInfo.getNewValue());
		} else {
			List<Map<String, String>> newBaseMaterial = sequenceConditionInfo.getNewBaseMaterial();
			String jsonValue = SerializationUtils.toJsonString(newBaseMaterial);
			targetConditionalEntity.setValue(jsonValue);
		}
		// Stores the edited list back on the flow's conditional rule.
		conditionalRule.setEntryentity(conditionalEntities);
		return OperationResult.success(String.format(ResManager.loadKDString("第 %s 行的分支条件修改成功。", "BpmnModelDto_16", "bos-wf-devops"), sequenceConditionInfo.getRowId()), this);
		
	}
	
	/**
	 * 修改流程模型节点的参与人信息
	 * 
     * 使用方式：
     * 1. 根据流程模型获取节点, {@link BpmnModel#getMainProcess()} 与 {@link kd.bos.workflow.bpmn.model.Process#getFlowElement(String)}
     * 2. 获取节点的参与人信息，{@link UserTask#getParticipant()}
     * 3. 使用参与人的集合，根据规则修改指定行的参与人信息
     * 4. 调用修改方法
     * 
	 * 注意事项：
	 * 1. 修改参与人信息时，目前只支持修改{@link ParticipantModelEntityImpl#getType()} 为 {@code role}的类型
	 * 2. 只支持用户任务节点，子流程节点不支持修改参与人信息
	 * 
	 * @param roleInfo 修改参与人的信息内容
	 * @return 修改结果
	 */
	public OperationResult<BpmnModelDto> setRole(RoleInfo roleInfo) {
		// The node id and the row index are required. The new role id and the reference org are
		// optional, and each is applied only when it is non-null.
		if (roleInfo == null || roleInfo.getNodeId() == null || roleInfo.getRowIndex() == null) {
			return OperationResult.fail(ResManager.loadKDString("修改参与人信息不完整，请检查入参。", "BpmnModelDto_9", "bos-wf-devops"));
		}
		// Everything after the argument check runs inside this try. An out-of-range row index, a
		// participant with a null type, or a failing role lookup therefore comes back as a failed
		// result carrying the stack trace, not as an exception.
		try {
			FlowElement flowElement = getFlowElementByNodeId(roleInfo.getNodeId());
			// instanceof is false for null, so an unknown node id or a missing model or main
			// process also ends here.
			if (!(flowElement instanceof UserTask)) {
				return OperationResult.fail(String.format(ResManager.loadKDString("修改参与人信息失败，目标修改节点(id: %s)不是用户任务节点。", "BpmnModelDto_10", "bos-wf-devops"), roleInfo.getNodeId()));
			}
			List<ParticipantModelEntityImpl> participants = ((UserTask) flowElement).getParticipant().getParticipant();
			if (participants == null) {
				return OperationResult.fail(String.format(ResManager.loadKDString("修改参与人信息失败，目标修改节点(id: %s)没有参与人信息。", "BpmnModelDto_11", "bos-wf-devops"), roleInfo.getNodeId()));
			}
			int rowIndex = roleInfo.getRowIndex();
			ParticipantModelEntityImpl participantModelEntityImpl = participants.get(rowIndex);
			// Only participants whose type is exactly role may be edited; other participant kinds
			// are refused.
			if (participantModelEntityImpl == null || !participantModelEntityImpl.getType().equals("role")) {
				return OperationResult.fail(String.format(ResManager.loadKDString("修改参与人信息失败，目标修改节点(id: %1$s)第 %2$s 行的参与人不存在或者不是role类型。", "BpmnModelDto_12", "bos-wf-devops"), roleInfo.getNodeId(), roleInfo.getRowIndex()));
			}
			
			Long newRoleId = roleInfo.getNewRoleId();
			if (newRoleId != null) {
				// The role id is set before the role is looked up. The display value is refreshed
				// only when a role entity comes back; an unknown role id leaves it as it was.
				participantModelEntityImpl.setRoleId(newRoleId);
				RoleEntity roleEntity = getRoleEntityByRoleId(newRoleId);
				if (roleEntity != null) {
					participantModelEntityImpl.setValue(roleEntity.getName());
				}
			}
			
			// The reference-org map is stored as a JSON string in the participant's business-org
			// field, replacing the previous content.
			Map<String, String> referenceOrg = roleInfo.getReferenceOrg();
			if (referenceOrg != null) {
				String referenceOrgJsonString = SerializationUtils.toJsonString(referenceOrg);
				participantModelEntityImpl.setBusinessOrgField(referenceOrgJsonString);
			}
			
			return OperationResult.success(String.format(ResManager.loadKDString("第 %s 行的参与人修改成功。", "BpmnModelDto_13", "bos-wf-devops"), roleInfo.getRowIndex()), this);
		} catch (Exception e) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改参与人过程中出现异常，详细信息：%s。", "BpmnModelDto_14", "bos-wf-devops"), WfUtils.getExceptionStacktrace(e)));
		}
		
	}
	
	/**
	 * 设置节点名称接口
	 * 
     * 使用方式：
     * 1. 根据流程模型获取主流程 {@link BpmnModel#getMainProcess()}
     * 2. 根据传入的节点ID从模型中获取目标节点 {@link kd.bos.workflow.bpmn.model.Process#getFlowElement(String)}
     * 3. 判断获取到的节点是否存在，不存在返回错误信息
     * 4. 判断获取到的节点是否为流程节点，不存在返回错误信息
     * 5. 设置节点名称，{@link FlowElement#setName(String)}
	 * 
	 * @param nodeId 节点的用户ID，开发者设置的节点ID
	 * @param newNodeName 新的节点名称
	 * @return 修改结果
	 */
	public OperationResult<BpmnModelDto> setNodeName(String nodeId, String newNodeName) {
		kd.bos.workflow.bpmn.model.Process mainProcess = this.bpmnModel.getMainProcess();
		if (mainProcess == null) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改节点名称失败(modelId=%s)，流程主流程不存在。", "WFImplementService_49", "bos-wf-devops"), this.modelId));
		}
		FlowElement flowElement = mainProcess.getFlowElement(nodeId);
		// Only FlowNode elements can be renamed. A sequence-flow id, or an id that finds nothing,
		// fails here.
		if (!(flowElement instanceof FlowNode)) {
			return OperationResult.fail(String.format(ResManager.loadKDString("修改节点名称失败，未找到要修改的目标节点（nodeId：%s）。", "WFImplementService_50", "bos-wf-devops"), nodeId));
		}
		flowElement.setName(newNodeName);
		// On success no message is attached, unlike the condition and role edits.
		return OperationResult.success(this);
	}
	
	/**
	 * Returns null when the model or its main process is missing, so callers treat this the same
	 * way as an unknown node id.
	 */
	private FlowElement getFlowElementByNodeId(String nodeId) {
		if (this.bpmnModel == null || this.bpmnModel.getMainProcess() == null) {
			return null;
		}
		return this.bpmnModel.getMainProcess().getFlowElement(nodeId);
	}
	
	/**
	 * 获取流程模型的所有节点
	 * 
	 * @return 目标流程模型的所有节点
	 */
	public Collection<FlowElement> getAllFlowElements() {
		// Returns the main process's element collection as getFlowElements gives it, without an
		// OperationResult around it.
		return this.bpmnModel.getMainProcess().getFlowElements();
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}
	
	/**
	 * Reads the role from wf_role by primary key through the workflow repository service and
	 * returns the first match, or null when there is none.
	 */
	private RoleEntity getRoleEntityByRoleId(Long roleId) {
        // The repository service is fetched from the service factory on every lookup.
        RepositoryService service = ServiceFactory.getService(WorkflowService.class)
                .getRepositoryService();
        
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", roleId)};
        List<RoleEntity> roles = service.findEntitiesByFilters("wf_role", filters);
        // The filter is on the primary key, and only the first entry of the list is used.
        return roles.isEmpty() ? null : roles.get(0);
    }

}
