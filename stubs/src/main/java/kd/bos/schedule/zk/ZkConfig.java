// Stand-in for the host scheduler's ZK configuration (a host setting; supported by default).
package kd.bos.schedule.zk;

import kd.bos.db.DataStore;

public class ZkConfig {

    private static volatile boolean supportZk = true;

    static {
        DataStore.onReset(() -> supportZk = true);
    }

    public static boolean isSupportZk() {
        return supportZk;
    }

    public static void setSupportZk(boolean support) {
        supportZk = support;
    }
}
