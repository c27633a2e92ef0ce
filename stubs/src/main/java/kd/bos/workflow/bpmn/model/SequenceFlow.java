// Stand-in for the host workflow engine's BPMN model: a flow from one node to another, with its branch condition.
package kd.bos.workflow.bpmn.model;

import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;

public class SequenceFlow extends FlowElement {

    private String sourceRef;

    private String targetRef;

    private ConditionalRuleEntity conditionalRule;

    protected SequenceFlow() {
    }

    public SequenceFlow(String id, String sourceRef, String targetRef) {
        super(id, null);
        this.sourceRef = sourceRef;
        this.targetRef = targetRef;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public ConditionalRuleEntity getConditionalRule() {
        return conditionalRule;
    }

    public void setConditionalRule(ConditionalRuleEntity conditionalRule) {
        this.conditionalRule = conditionalRule;
    }
}
