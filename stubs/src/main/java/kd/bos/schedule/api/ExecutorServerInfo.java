// Stand-in for the host scheduler's executor status record.
package kd.bos.schedule.api;

public class ExecutorServerInfo {

    private final long startTime;

    /** @param startTime start time in milliseconds; 0 when the executor is not running */
    public ExecutorServerInfo(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
