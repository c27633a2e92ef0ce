// Stand-in for the host operation log service (keeps the logs in memory).
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DataStore;
import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {

    private static final List<AppLogInfo> LOGS = new ArrayList<>();

    static {
        DataStore.onReset(() -> {
            synchronized (LOGS) {
                LOGS.clear();
            }
        });
    }

    public static void addBatchLog(List<AppLogInfo> logs) {
        synchronized (LOGS) {
            LOGS.addAll(logs);
        }
    }

    /** The logs written so far, in order. */
    public static List<AppLogInfo> getLogs() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }
}
