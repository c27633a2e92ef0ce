/*
 * Describes one participant edit for BpmnModelDto.setRole: the node id and the zero-based row of
 * the participant, an optional new role id, and an optional reference-org map that setRole stores
 * as JSON. It also carries a model id.
 */
package kd.bos.workflow.implement.service.bean;

import java.util.Map;

public class RoleInfo {

	private Long modelId;
	
	private String nodeId;
	
	private Integer rowIndex;
	
	private Long newRoleId;
	
	private Map<String, String> referenceOrg;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public Integer getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Long getNewRoleId() {
		return newRoleId;
	}

	public void setNewRoleId(Long newRoleId) {
		this.newRoleId = newRoleId;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public Map<String, String> getReferenceOrg() {
		return referenceOrg;
	}

	public void setReferenceOrg(Map<String, String> referenceOrg) {
		this.referenceOrg = referenceOrg;
	}

}
