/*
 * Adds only the sequence flow id to the inherited row edit. The five-argument constructor passes
 * the row id, value, base material list and compare type to ConditionInfo and then sets the id.
 */
package kd.bos.workflow.implement.service.bean;

import java.util.List;
import java.util.Map;

/**
 * Edit for one condition row of a branch: sequenceId is the id of the sequence flow, the rest is
 * the row edit as {@link ConditionInfo} holds it.
 */
public class SequenceConditionInfo extends ConditionInfo {

	private String sequenceId;

	public SequenceConditionInfo() {
	}

	public SequenceConditionInfo(String sequenceId, int rowId, String val, List<Map<String, String>> baseMaterial,
			String compareType) {
		super(rowId, val, baseMaterial, compareType);
		this.sequenceId = sequenceId;
	}

	public String getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}
}
