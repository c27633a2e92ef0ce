// Stand-in for the host workflow engine's exported scheme package: its process definitions ({"processDefinitions": [...]}).
package kd.bos.workflow.bpmn.model.deploy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;

public class ExportScheme {

    private final List<DynamicObject> processDefinitions;

    private ExportScheme(List<DynamicObject> processDefinitions) {
        this.processDefinitions = processDefinitions;
    }

    public static DcxmlSerializer.Binder getDCBinder() {
        return json -> new ExportScheme(
                DcxmlSerializer.toDynamicObjects(json.getJSONArray("processDefinitions"), "wf_processdefinition"));
    }

    /** Rows of wf_processdefinition (key, name, type, entrabill, entrabillid_id, ...). */
    public List<DynamicObject> getProcessDefinitions() {
        return processDefinitions;
    }
}
