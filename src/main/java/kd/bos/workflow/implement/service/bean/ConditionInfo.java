/*
 * Carries one edit to a condition row: a zero-based row index, a new literal value, a list of
 * base-data maps used when no literal value is set, and an optional compare operation.
 * BpmnModelDto.updateStartupCondition reads these fields.
 */
package kd.bos.workflow.implement.service.bean;

import java.util.List;
import java.util.Map;

public class ConditionInfo {
	
	/**
	 * Kept as an Integer so that it stays unset after the no-argument constructor; the other
	 * constructors take an int.
	 */
	private Integer rowId;
	
	private String newValue;
	
	private String compareType;
	
	private List<Map<String, String>> newBaseMaterial;
	
	public ConditionInfo() {
	}
	
	public ConditionInfo(int rowId, String val) {
		this.rowId = rowId;
		this.newValue = val;
	}
	
	public ConditionInfo(int rowId, List<Map<String, String>> baseMaterial) {
		this.rowId = rowId;
		this.newBaseMaterial = baseMaterial;
	}
	
	public ConditionInfo(int rowId, String val, List<Map<String, String>> baseMaterial, String compareType) {
		this.rowId = rowId;
		this.newValue = val;
		this.newBaseMaterial = baseMaterial;
		this.compareType = compareType;
	}
	
	public String getNewValue() {
		return newValue;
	}
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	public Integer getRowId() {
		return rowId;
	}
	public void setRowId(Integer rowId) {
		this.rowId = rowId;
	}
	public List<Map<String, String>> getNewBaseMaterial() {
		return newBaseMaterial;
	}
	public void setNewBaseMaterial(List<Map<String, String>> newBaseMaterial) {
		this.newBaseMaterial = newBaseMaterial;
	}

	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}
	
}
