// Stand-in for the host workflow engine's process definition utilities: a model read from its stored JSON.
package kd.bos.workflow.engine.impl.util;

import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BpmnModel;

public final class ProcessDefinitionUtil {

    public static BpmnModel getBpmnModel(String json) {
        return BpmnJsonConverter.fromJson(json);
    }
}
