// Stand-in for the host workflow engine's BPMN model: an element of a process (node or flow).
package kd.bos.workflow.bpmn.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** Written to the model's JSON with its kind under "type". */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(FlowNode.class), @JsonSubTypes.Type(UserTask.class),
        @JsonSubTypes.Type(SequenceFlow.class)})
public abstract class FlowElement {

    private String id;

    private String name;

    protected FlowElement() {
    }

    protected FlowElement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
