// Stand-in for the host workflow engine's BPMN model: the new and the source values of a model copy.
package kd.bos.workflow.bpmn.model;

import kd.bos.dataentity.entity.ILocaleString;

public class DuplicateModel {

    private String modelKey;

    private ILocaleString modelName;

    private String modelBusinessId;

    private ILocaleString modelDescription;

    private Long modelOrgunitid;

    private boolean subprocess;

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public ILocaleString getModelName() {
        return modelName;
    }

    public void setModelName(ILocaleString modelName) {
        this.modelName = modelName;
    }

    public String getModelBusinessId() {
        return modelBusinessId;
    }

    public void setModelBusinessId(String modelBusinessId) {
        this.modelBusinessId = modelBusinessId;
    }

    public ILocaleString getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(ILocaleString modelDescription) {
        this.modelDescription = modelDescription;
    }

    public Long getModelOrgunitid() {
        return modelOrgunitid;
    }

    public void setModelOrgunitid(Long modelOrgunitid) {
        this.modelOrgunitid = modelOrgunitid;
    }

    public boolean isSubprocess() {
        return subprocess;
    }

    public void setSubprocess(boolean subprocess) {
        this.subprocess = subprocess;
    }

    /**
     * These source-value setters have empty bodies here, so the values are dropped; the platform
     * class keeps them.
     */
    public void setModelKeyOld(String modelKeyOld) {
    }

    public void setModelNameOld(ILocaleString modelNameOld) {
    }

    public void setModelDescriptionOld(ILocaleString modelDescriptionOld) {
    }

    public void setModelBusinessIdOld(String modelBusinessIdOld) {
    }
}
