/*
 * Plain parameter bean with both a no-argument constructor plus setters and a constructor that
 * takes all three values at once. It checks nothing, so null or blank values pass through as
 * given.
 */
package kd.bos.workflow.implement.service.bean;

/**
 * Rename of one node of a stored model: the model id, the node's id in the model and its new name.
 */
public class NodeNameModifyParam {

	private Long modelId;

	private String nodeId;

	private String newNodeName;

	public NodeNameModifyParam() {
	}

	public NodeNameModifyParam(Long modelId, String nodeId, String newNodeName) {
		this.modelId = modelId;
		this.nodeId = nodeId;
		this.newNodeName = newNodeName;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNewNodeName() {
		return newNodeName;
	}

	public void setNewNodeName(String newNodeName) {
		this.newNodeName = newNodeName;
	}
}
