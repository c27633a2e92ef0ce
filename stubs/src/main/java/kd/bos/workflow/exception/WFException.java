// Stand-in for the workflow engine's exception.
package kd.bos.workflow.exception;

import kd.bos.exception.KDException;

public class WFException extends KDException {

    public WFException(String message) {
        super(message);
    }
}
