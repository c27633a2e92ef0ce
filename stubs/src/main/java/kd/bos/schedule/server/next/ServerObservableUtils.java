// Stand-in for the host scheduler's server probes (middleware, ZK, master, service): answer what the host sets, healthy by default.
package kd.bos.schedule.server.next;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DataStore;
import kd.bos.schedule.api.SchCheckResult;

public class ServerObservableUtils {

    /** levels: -1 error, 1 normal, 2 slow, 3 very slow; null when unknown */
    private static volatile Integer mqStatus = 1;
    private static volatile Integer redisStatus = 1;
    private static volatile Integer zkCheckCode = 0;
    private static volatile boolean scheduleServiceStarted = true;

    static {
        DataStore.onReset(() -> {
            mqStatus = 1;
            redisStatus = 1;
            zkCheckCode = 0;
            scheduleServiceStarted = true;
        });
    }

    /** {"mq": level, "redis": level}; a null level is left out. */
    public static JSONObject getMiddlewareStatus() {
        JSONObject status = new JSONObject();
        status.put("mq", mqStatus);
        if (redisStatus != null) {
            status.put("redis", redisStatus);
        }
        return status;
    }

    public static SchCheckResult checkZkConnected() {
        return new SchCheckResult(zkCheckCode);
    }

    public static Map<String, Object> getMasterServerInfo() {
        // Always reports the master as started, with no host setter, while the other probes here
        // answer what the host sets. The platform's probe reports the master server's actual
        // state.
        Map<String, Object> info = new HashMap<>(2);
        info.put("isStarted", true);
        return info;
    }

    public static boolean isScheduleServiceStarted() {
        return scheduleServiceStarted;
    }

    /** Host side: the MQ and Redis levels (-1, 1, 2, 3, or null for unknown). */
    public static void setMiddlewareStatus(Integer mq, Integer redis) {
        mqStatus = mq;
        redisStatus = redis;
    }

    /** Host side: the ZK check code (0 connected). */
    public static void setZkCheckCode(Integer code) {
        zkCheckCode = code;
    }

    public static void setScheduleServiceStarted(boolean started) {
        scheduleServiceStarted = started;
    }
}
