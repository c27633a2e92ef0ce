// Stand-in for the host workflow engine's resource entity (a row of wf_gebytearray: fid, fmodelid, fresourcetype, fcontent).
package kd.bos.workflow.engine.impl.persistence.entity.design;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class ResourceEntityImpl extends AbstractEntity implements ResourceEntity {

    @Override
    public String getData() {
        return getString("content");
    }

    @Override
    public void setData(String data) {
        setValue("content", data);
    }

    @Override
    public void setModelId(Long modelId) {
        setValue("modelid", modelId);
    }

    @Override
    public void setType(String type) {
        setValue("resourcetype", type);
    }
}
