// Stand-in for the host workflow engine's migration analysis: one fault found in one process's package.
package kd.bos.workflow.engine.impexp.model;

public class AbnormalBaseDataDetail {

    private final String procNumber;

    /** A {@link BaseDataErrorType} value. */
    private final int errorType;

    private final String description;

    public AbnormalBaseDataDetail(String procNumber, BaseDataErrorType errorType, String description) {
        this.procNumber = procNumber;
        this.errorType = errorType.getValue();
        this.description = description;
    }

    public String getProcNumber() {
        return procNumber;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return description;
    }
}
