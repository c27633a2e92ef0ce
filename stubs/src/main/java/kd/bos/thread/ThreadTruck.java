// Stand-in for the host thread-bound values (a thread-local map).
package kd.bos.thread;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DataStore;

public class ThreadTruck {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    static {
        // clears the values of the thread that resets the store
        DataStore.onReset(() -> VALUES.get().clear());
    }

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static Object get(String key) {
        return VALUES.get().get(key);
    }

    public static void remove(String key) {
        VALUES.get().remove(key);
    }
}
