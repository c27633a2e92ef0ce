// Stand-in for the host workflow engine's model validation result: one fault of a model.
package kd.bos.workflow.validation;

public class ValidationError {

    /** The element at fault; the process key for a fault of the process. */
    private final String elementId;

    private final String problem;

    public ValidationError(String elementId, String problem) {
        this.elementId = elementId;
        this.problem = problem;
    }

    public String getElementId() {
        return elementId;
    }

    public String getProblem() {
        return problem;
    }
}
