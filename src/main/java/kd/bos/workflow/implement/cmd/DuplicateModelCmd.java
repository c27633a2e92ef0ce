/*
 * Builds a copy of a BPMN process model from one of two sources, chosen by copySourceType.
 * "Process" copies the BpmnModel passed to the constructor and takes its original values from the
 * stored model entity named by modelId. "Template" loads a process template and its resource, then
 * copies the model parsed from the resource data. Both paths fill a DuplicateModel with the new
 * key, name, description, org unit, business id and subprocess flag; each comes from
 * duplicateProperties when present and otherwise from the source, and the old values are recorded
 * beside them. Any other source type, or a model entity that is not a ModelEntityImpl, yields
 * null.
 */
package kd.bos.workflow.implement.cmd;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DuplicateModel;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.exception.WFIllegalArgumentException;

public class DuplicateModelCmd implements Command<BpmnModel>, Serializable {

	private static final long serialVersionUID = 4988253582369413907L;

	private Long modelId;
	
	private String copySourceType;

	/**
	 * Because this field is transient, a deserialized command has null properties and fails the
	 * argument check in execute.
	 */
	private transient Map<String, Object> duplicateProperties;

	/**
	 * Set only by the first constructor. It is read only on the Process path, which copies this
	 * model.
	 */
	private BpmnModel bpmnModel;
	
	public DuplicateModelCmd(Long modelId,String copySourceType, BpmnModel bpmnModel, Map<String, Object> duplicateProperties
                             ) {
		this.modelId = modelId;
		this.copySourceType =copySourceType;
		this.duplicateProperties = duplicateProperties;
		this.bpmnModel = bpmnModel;

	}

	/**
	 * This constructor leaves bpmnModel null. The Template path parses its own model and never
	 * reads the field.
	 */
	public DuplicateModelCmd(Long modelId,String copySourceType, Map<String, Object> duplicateProperties) {
		this.modelId = modelId;
		this.copySourceType =copySourceType;
		this.duplicateProperties = duplicateProperties;

	}

	@Override
	public BpmnModel execute(CommandContext commandContext) {
		// Both values are checked before branching, because both paths read duplicateProperties
		// and look up by modelId.
		if (modelId == null || duplicateProperties == null) {
			throw new WFIllegalArgumentException("modelId or duplicateProperties is null");
		}
		
	    // Objects.equals lets a null copySourceType reach the final return null instead of
	    // throwing.
	    if(Objects.equals(copySourceType, "Process")) {
	    	
	    	ModelEntity modelEntity = commandContext.getModelEntityManager().findById(modelId);
			if (modelEntity instanceof ModelEntityImpl) {
				// The entity's BPMN XML resource id must be set, even though the copy is made from
				// the bpmnModel field rather than from that resource.
				Long bpmnxmlId = ((ModelEntityImpl) modelEntity).getBPMNXMLID();
				if (bpmnxmlId == null) {
					throw new WFIllegalArgumentException("resources is not setting!");
				}
				
				DuplicateModel duplicateModel = getDuplicateModel(modelEntity);
				//直接复制传入的 bpmnModel
				return bpmnModel.copy(duplicateModel);
			}
	    	
	    }else if(Objects.equals(copySourceType, "Template")){
	    	// The comma-joined column list limits the template load to these fields, including
	    	// resourceid, which is needed next.
	    	String fields = String.format("%s,%s,%s,%s,%s,%s,%s,%s", "resourceid", "org", "number", "name", "description", "identification" ,"preset","status");

	    	ProcTemplateEntity procTemplateEntity = commandContext.getProcTemplateEntityManager().findById(modelId,fields);
	    	if(procTemplateEntity == null) {
	    		throw new WFIllegalArgumentException("procTemplateEntity is null");
	    	}
	    	
	    	ResourceEntityManager resourceManager = commandContext.getResourceEntityManager();
	    	ResourceEntity templateResource = resourceManager.findById(procTemplateEntity.getResourceId());
	    	
	    	if(templateResource == null) {
	    		throw new WFIllegalArgumentException("templateResource is null");
	    	}
	    	
	    	// This local shadows the bpmnModel field, so the template path copies only the model
	    	// parsed from the resource data.
	    	BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(templateResource.getData());
	    	return  bpmnModel.copy(getDuplicateModel(bpmnModel));
	    	
	    }

		return null;
	}

	/**
	 * A property overrides the entity value only when it has the expected type; otherwise it is
	 * ignored. For example, a key given as Integer 5 falls back to the entity's key. businessid is
	 * the exception: any non-null value is converted with toString, so Long 42 becomes "42".
	 */
	private DuplicateModel getDuplicateModel(ModelEntity modelEntity) {
		Object keyObj = duplicateProperties.get("key");
		String key = keyObj instanceof String ? (String) keyObj : modelEntity.getKey();
		Object nameObj = duplicateProperties.get("name");
		ILocaleString name = nameObj instanceof ILocaleString ? (ILocaleString) nameObj : modelEntity.getName();

		Object descriptionObj = duplicateProperties.get("description");
		ILocaleString description = descriptionObj instanceof ILocaleString ? (ILocaleString) descriptionObj
				: modelEntity.getDescription();
		Object orgunitidObj = duplicateProperties.get("orgunitid");
		Long orgunitid = orgunitidObj instanceof Long ? (Long) orgunitidObj : modelEntity.getOrgUnitId();

		Object businessIdObj = duplicateProperties.get("businessid");
		String businessId = modelEntity.getBusinessId();
		if (businessIdObj instanceof String) {
			businessId = (String) businessIdObj;
		} else if (businessIdObj != null) {
			businessId = businessIdObj.toString();
		}
		
		Object primarySubprocess = duplicateProperties.get("primarysubprocess");
		boolean isSubprocess = false;
		// Here, as on the template path, primarysubprocess must be the string "sub".
		if("sub".equals(primarySubprocess)) {
			isSubprocess = true;
		}
		
		DuplicateModel duplicateModel = new DuplicateModel();
		duplicateModel.setModelKey(key);
		duplicateModel.setModelName(name);
		duplicateModel.setModelBusinessId(businessId);
		duplicateModel.setModelDescription(description);
		duplicateModel.setModelOrgunitid(orgunitid);
		duplicateModel.setModelKeyOld(modelEntity.getKey());
		duplicateModel.setModelNameOld(modelEntity.getName());
		duplicateModel.setModelDescriptionOld(modelEntity.getDescription());
		duplicateModel.setModelBusinessIdOld(modelEntity.getBusinessId());
		duplicateModel.setSubprocess(isSubprocess);
		return duplicateModel;
	}

	/**
	 * Unlike the entity variant, this one tests only for null and then casts, so a property of the
	 * wrong type throws ClassCastException. Default key and business id get the suffix
	 * "_templateCopied"; for example, main process id "leave" becomes "leave_templateCopied".
	 */
	private DuplicateModel getDuplicateModel(BpmnModel bpmnModel) {
		kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
		if (mainProcess == null) {
			// The main process is checked first because every default and every old value below is
			// read from it.
			throw new IllegalArgumentException("BPMN model must contain a main process");
		}
		//key
		String key = duplicateProperties.get("key") != null ? (String)duplicateProperties.get("key") : mainProcess.getId()+"_templateCopied";
		//name
		ILocaleString name = duplicateProperties.get("name") != null ? (ILocaleString)duplicateProperties.get("name") : mainProcess.getProcessName();
		//description
		ILocaleString description = duplicateProperties.get("description") != null ? (ILocaleString)duplicateProperties.get("description") : mainProcess.getProcessDocumentation();
		//orgunitid
		Long orgunitid = duplicateProperties.get("orgunitid") != null ? (Long)duplicateProperties.get("orgunitid") : mainProcess.getOrgUnitId();
		//businessid
		Object businessIdObj = duplicateProperties.get("businessid") != null ? duplicateProperties.get("businessid") : (mainProcess.getBusinessId() == null ? null : mainProcess.getBusinessId() +"_templateCopied") ;
		// When neither the properties nor the main process supply a business id, the result is an
		// empty string, not null.
		String businessId = businessIdObj == null ? "" : businessIdObj.toString();
		//primarysubprocess
		String primarySubProcessResult = "main";
		if ("sub".equals(duplicateProperties.get("primarysubprocess"))) {
			primarySubProcessResult = "sub";
		}
		
		DuplicateModel duplicateModel = new DuplicateModel();
		duplicateModel.setModelKey(key);
		duplicateModel.setModelName(name);
		duplicateModel.setModelBusinessId(businessId);
		duplicateModel.setModelDescription(description);
		duplicateModel.setModelOrgunitid(orgunitid);
		// The old values record the template's main process as it was, before any overrides.
		duplicateModel.setModelKeyOld(mainProcess.getId());
		duplicateModel.setModelNameOld(mainProcess.getProcessName());
		duplicateModel.setModelDescriptionOld(mainProcess.getProcessDocumentation());
		duplicateModel.setModelBusinessIdOld(mainProcess.getBusinessId());
		duplicateModel.setSubprocess("sub".equals(primarySubProcessResult));
		return duplicateModel;
	}

}
