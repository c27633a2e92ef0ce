/*
 * Adds a copy source type to the model parameters. The nine-argument constructor passes the first
 * eight arguments to ModelModifyParam, so sourceModelId ends up in the inherited modelId.
 */
package kd.bos.workflow.implement.service.bean;

import kd.bos.dataentity.entity.ILocaleString;

public class ModelCopyParam extends ModelModifyParam {
	
	private String copySourceType;
	
	public ModelCopyParam() {
	}
	
	public ModelCopyParam(Long sourceModelId, String key, String businessId, ILocaleString modelName, Long categoryId,
			ILocaleString description, Long orgUnitId, boolean isSubprocess, String copySourceType) {
		super(sourceModelId, key, businessId, modelName, categoryId, description, orgUnitId, isSubprocess);
		this.copySourceType = copySourceType;
	}

	public String getCopySourceType() {
		return copySourceType;
	}

	public void setCopySourceType(String copySourceType) {
		this.copySourceType = copySourceType;
	}
	
}
