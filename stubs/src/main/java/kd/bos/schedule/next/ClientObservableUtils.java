// Stand-in for the host scheduler's executor status probe (answers what the host sets; one running executor by default).
package kd.bos.schedule.next;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DataStore;
import kd.bos.schedule.api.ExecutorServerInfo;

public class ClientObservableUtils {

    private static volatile List<ExecutorServerInfo> executors = defaultExecutors();

    static {
        DataStore.onReset(() -> executors = defaultExecutors());
    }

    private static List<ExecutorServerInfo> defaultExecutors() {
        return Collections.singletonList(new ExecutorServerInfo(System.currentTimeMillis()));
    }

    public static List<ExecutorServerInfo> queryExecutorServerStatus() {
        return new ArrayList<>(executors);
    }

    /** Host side: the executors the probe reports. */
    public static void setExecutors(List<ExecutorServerInfo> list) {
        executors = new ArrayList<>(list);
    }
}
