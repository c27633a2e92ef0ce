// Stand-in for the host platform's shared (distributed) cache: in-process values by key, with expiry.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DataStore;

public class SharedCache {

    private static final Map<String, Object[]> VALUES = new ConcurrentHashMap<>();

    static {
        DataStore.onReset(VALUES::clear);
    }

    /** Keeps the value for the given seconds; 0 or less keeps it until removed. */
    public static void put(String key, Object value, int timeoutSeconds) {
        VALUES.put(key, new Object[] {value, expiry(timeoutSeconds)});
    }

    public static Object get(String key) {
        Object[] entry = VALUES.get(key);
        if (entry == null) {
            return null;
        }
        if ((long) entry[1] <= System.currentTimeMillis()) {
            VALUES.remove(key, entry);
            return null;
        }
        return entry[0];
    }

    public static boolean contains(String key) {
        return get(key) != null;
    }

    public static void remove(String key) {
        VALUES.remove(key);
    }

    /** Adds one to the counter and keeps it for the given seconds from now; the new count. */
    public static synchronized long inc(String key, int timeoutSeconds) {
        Object value = get(key);
        long count = (value instanceof Long ? (Long) value : 0L) + 1;
        put(key, count, timeoutSeconds);
        return count;
    }

    private static long expiry(int timeoutSeconds) {
        return timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
    }
}
