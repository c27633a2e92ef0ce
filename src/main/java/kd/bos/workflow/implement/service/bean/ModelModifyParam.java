/*
 * Holds the basic fields of a process model: model id, key, business id, localized name and
 * description, category id, org unit id, and a subprocess flag. It is a plain holder with no
 * checks. The fields are filled either all at once through the eight-argument constructor, or one
 * by one through the setters after the empty constructor. ModelCopyParam extends it and reuses
 * modelId for the model it copies from.
 */
package kd.bos.workflow.implement.service.bean;

import kd.bos.dataentity.entity.ILocaleString;

public class ModelModifyParam {
	
	private Long modelId;
	private String key;
	private String businessId;
	private ILocaleString modelName;
	private Long categoryId;
	private ILocaleString description;
	private Long orgUnitId;
	/**
	 * A primitive boolean, so it is false unless it is set; getIsSubprocess reads it.
	 */
	private boolean isSubprocess;
	
	public ModelModifyParam(Long modelId, String key, String businessId, ILocaleString modelName, Long categoryId,
			ILocaleString description, Long orgUnitId, boolean isSubprocess) {
		
		this.modelId = modelId;
		this.key = key;
		this.businessId = businessId;
		this.modelName = modelName;
		this.categoryId = categoryId;
		this.description = description;
		this.orgUnitId = orgUnitId;
		this.isSubprocess = isSubprocess;
	}

	public ModelModifyParam() {
	}

	public Long getOrgUnitId() {
		return orgUnitId;
	}

	public void setOrgUnitId(Long orgUnitId) {
		this.orgUnitId = orgUnitId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public ILocaleString getDescription() {
		return description;
	}

	public void setDescription(ILocaleString description) {
		this.description = description;
	}

	public boolean getIsSubprocess() {
		return isSubprocess;
	}

	public void setIsSubprocess(boolean isSubprocess) {
		this.isSubprocess = isSubprocess;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public ILocaleString getModelName() {
		return modelName;
	}

	public void setModelName(ILocaleString modelName) {
		this.modelName = modelName;
	}
}
