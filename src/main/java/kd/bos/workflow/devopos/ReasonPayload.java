/*
 * Holds one data value of any type. ProcessNotExistPoJo reads it from JSON through the raw class,
 * so T is never known while reading.
 */
package kd.bos.workflow.devopos;

/**
 * Detail of a not-entered reason, kept as JSON text; for a conflict the data is the list of the
 * process definition ids found.
 */
public class ReasonPayload<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
