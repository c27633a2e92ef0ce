// Stand-in for the host workflow engine's BPMN model: a node of a process (start, end, gateway, task ...).
package kd.bos.workflow.bpmn.model;

public class FlowNode extends FlowElement {

    protected FlowNode() {
    }

    public FlowNode(String id, String name) {
        super(id, name);
    }
}
