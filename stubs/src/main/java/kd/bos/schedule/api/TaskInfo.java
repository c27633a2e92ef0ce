// Stand-in for the host scheduler's task: one run of a job and its state.
package kd.bos.schedule.api;

public class TaskInfo {

    public static final String RUNNING = "RUNNING";

    public static final String COMPLETED = "COMPLETED";

    public static final String FAILED = "FAILED";

    private final String id;

    private String status = RUNNING;

    public TaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTaskEnd() {
        return COMPLETED.equals(status) || FAILED.equals(status);
    }
}
