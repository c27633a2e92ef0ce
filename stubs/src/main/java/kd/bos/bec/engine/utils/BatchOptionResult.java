// Stand-in for the business-event engine's batch operation result: counts and a message.
package kd.bos.bec.engine.utils;

public class BatchOptionResult<T> {

    private int successCount;

    private int failCount;

    private String msg;

    public int getSuccessCount() {
        return successCount;
    }

    public BatchOptionResult<T> setSuccessCount(int successCount) {
        this.successCount = successCount;
        return this;
    }

    public int getFailCount() {
        return failCount;
    }

    public BatchOptionResult<T> setFailCount(int failCount) {
        this.failCount = failCount;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public BatchOptionResult<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
