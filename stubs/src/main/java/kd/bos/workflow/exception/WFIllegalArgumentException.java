// Stand-in for the workflow engine's illegal-argument exception.
package kd.bos.workflow.exception;

public class WFIllegalArgumentException extends WFException {

    public WFIllegalArgumentException(String message) {
        super(message);
    }
}
