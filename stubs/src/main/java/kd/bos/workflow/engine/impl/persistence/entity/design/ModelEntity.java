// Stand-in for the host workflow engine's process model entity (a row of wf_model).
package kd.bos.workflow.engine.impl.persistence.entity.design;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface ModelEntity extends Entity {

    String getKey();

    void setKey(String key);

    ILocaleString getName();

    void setName(ILocaleString name);

    ILocaleString getDescription();

    void setDescription(ILocaleString description);

    String getBusinessId();

    void setBusinessId(String businessId);

    Long getOrgUnitId();

    void setOrgUnitId(Long orgUnitId);

    void setCategory(Long category);

    /** "main" or "sub". */
    void setPrimarySubprocess(String primarySubprocess);

    /** The id of the model's diagram resource. */
    void setBPMNXMLID(Long resourceId);
}
