// Stand-in for the host business-event engine's cache locks (in-process, with expiry).
package kd.bos.bec.engine.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DataStore;

public class EvtCacheHelper {

    /** lock key -> expiry time in milliseconds */
    private static final Map<String, Long> LOCKS = new ConcurrentHashMap<>();

    static {
        DataStore.onReset(LOCKS::clear);
    }

    public static boolean existLockId(String type, String id) {
        Long expiry = LOCKS.get(type + ":" + id);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Takes the lock for the given seconds; 1 when taken, 0 when it is already held. */
    public static synchronized long putLockInc(String type, String id, int seconds) {
        if (existLockId(type, id)) {
            return 0;
        }
        LOCKS.put(type + ":" + id, System.currentTimeMillis() + seconds * 1000L);
        return 1;
    }

    public static void removeLockId(String type, String id) {
        LOCKS.remove(type + ":" + id);
    }
}
