// Stand-in for the workflow engine's exception.
package kd.bos.workflow.exception;

import kd.bos.exception.KDException;

public class WFException extends KDException {

    private static final long serialVersionUID = 1L;

    public WFException(String message) {
        super(message);
    }
}
