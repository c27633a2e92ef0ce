// Stand-in for the host workflow engine's deploy package: the process models it carries ({"models": [...]}).
package kd.bos.workflow.bpmn.model.deploy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;

public class DeployModel {

    private final List<DynamicObject> models;

    private DeployModel(List<DynamicObject> models) {
        this.models = models;
    }

    public static DcxmlSerializer.Binder getDCBinder() {
        return json -> new DeployModel(DcxmlSerializer.toDynamicObjects(json.getJSONArray("models"), "wf_model"));
    }

    /** Rows of wf_model (key, name, type, entrabill, entrabillid_id, ...). */
    public List<DynamicObject> getModels() {
        return models;
    }
}
