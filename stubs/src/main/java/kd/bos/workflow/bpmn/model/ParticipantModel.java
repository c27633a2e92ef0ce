// Stand-in for the host workflow engine's BPMN model: the participant rows of a user task.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;

public class ParticipantModel {

    private final List<ParticipantModelEntityImpl> participant = new ArrayList<>();

    public List<ParticipantModelEntityImpl> getParticipant() {
        return participant;
    }
}
