// Stand-in for the host workflow engine's model validation command: reports the plain faults a model shows.
package kd.bos.workflow.engine.impl.cmd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.validation.ValidationError;

/**
 * Faults: no main process, a process without key, an element without id or with an id used twice, a
 * flow whose source or target node is missing.
 */
public class ValidateProcessByBpmnModelCmd implements Command<List<ValidationError>> {

    private final BpmnModel bpmnModel;

    /** The validation context; the stand-in needs none. */
    public ValidateProcessByBpmnModelCmd(BpmnModel bpmnModel, Object validateContext) {
        this.bpmnModel = bpmnModel;
    }

    @Override
    public List<ValidationError> execute(CommandContext commandContext) {
        List<ValidationError> errors = new ArrayList<>();
        Process process = bpmnModel.getMainProcess();
        if (process == null) {
            errors.add(new ValidationError(null, "the model has no main process"));
            return errors;
        }
        if (StringUtils.isBlank(process.getId())) {
            errors.add(new ValidationError(null, "the process has no key"));
        }
        Set<String> ids = new HashSet<>();
        for (FlowElement element : process.getFlowElements()) {
            if (StringUtils.isBlank(element.getId())) {
                errors.add(new ValidationError(process.getId(), "an element has no id"));
            } else if (!ids.add(element.getId())) {
                errors.add(new ValidationError(element.getId(), "the id is used by more than one element"));
            }
            if (element instanceof SequenceFlow) {
                SequenceFlow flow = (SequenceFlow) element;
                if (!(process.getFlowElement(flow.getSourceRef()) instanceof FlowNode)) {
                    errors.add(new ValidationError(flow.getId(), "the source node " + flow.getSourceRef() + " is missing"));
                }
                if (!(process.getFlowElement(flow.getTargetRef()) instanceof FlowNode)) {
                    errors.add(new ValidationError(flow.getId(), "the target node " + flow.getTargetRef() + " is missing"));
                }
            }
        }
        return errors;
    }
}
