// Stand-in for the host workflow engine's process model entity (a row of wf_model).
package kd.bos.workflow.engine.impl.persistence.entity.design;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class ModelEntityImpl extends AbstractEntity implements ModelEntity {

    @Override
    public String getKey() {
        return getString("key");
    }

    @Override
    public void setKey(String key) {
        setValue("key", key);
    }

    @Override
    public ILocaleString getName() {
        return getLocaleString("name");
    }

    @Override
    public void setName(ILocaleString name) {
        setValue("name", name);
    }

    @Override
    public ILocaleString getDescription() {
        return getLocaleString("description");
    }

    @Override
    public void setDescription(ILocaleString description) {
        setValue("description", description);
    }

    @Override
    public String getBusinessId() {
        return getString("businessid");
    }

    @Override
    public void setBusinessId(String businessId) {
        setValue("businessid", businessId);
    }

    @Override
    public Long getOrgUnitId() {
        return getLong("orgunitid");
    }

    @Override
    public void setOrgUnitId(Long orgUnitId) {
        setValue("orgunitid", orgUnitId);
    }

    @Override
    public void setCategory(Long category) {
        setValue("category", category);
    }

    @Override
    public void setPrimarySubprocess(String primarySubprocess) {
        setValue("primarysubprocess", primarySubprocess);
    }

    public void setType(String type) {
        setValue("type", type);
    }

    public void setCreatorId(Long creatorId) {
        setValue("creatorid", creatorId);
    }

    public void setModifierId(Long modifierId) {
        setValue("modifierid", modifierId);
    }

    public void setEntraBillId(String entraBillId) {
        setValue("entrabillid", entraBillId);
    }

    public void setEntraBill(String entraBill) {
        setValue("entrabill", entraBill);
    }

    public void setApplicationId(String applicationId) {
        setValue("applicationid", applicationId);
    }

    public void setCreateDate(Date createDate) {
        setValue("createdate", createDate);
    }

    public Long getBPMNXMLID() {
        return getLong("bpmnxmlid");
    }

    @Override
    public void setBPMNXMLID(Long resourceId) {
        setValue("bpmnxmlid", resourceId);
    }
}
