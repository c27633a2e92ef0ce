// Stand-in for the host workflow engine's BPMN model: a user task node and its participants.
package kd.bos.workflow.bpmn.model;

public class UserTask extends FlowNode {

    private final ParticipantModel participant = new ParticipantModel();

    protected UserTask() {
    }

    public UserTask(String id, String name) {
        super(id, name);
    }

    public ParticipantModel getParticipant() {
        return participant;
    }
}
