// Stand-in for the workflow engine's job dispatch: the jobs handed to the message queue are recorded.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DataStore;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class JobUtil {

    private static final List<JobEntity> SENT = new ArrayList<>();

    static {
        DataStore.onReset(() -> {
            synchronized (SENT) {
                SENT.clear();
            }
        });
    }

    public static void sendJobToMQ(List<JobEntity> jobs) {
        synchronized (SENT) {
            SENT.addAll(jobs);
        }
    }

    /** The jobs sent so far, in order. */
    public static List<JobEntity> getSentJobs() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
