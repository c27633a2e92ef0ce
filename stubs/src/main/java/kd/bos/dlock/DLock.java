// Stand-in for the host distributed lock (in-process locks by key).
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DataStore;

public class DLock implements AutoCloseable {

    private static final Map<String, DLock> HELD = new ConcurrentHashMap<>();

    static {
        DataStore.onReset(HELD::clear);
    }

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    /** Fails at once instead of waiting; the in-process lock never waits. */
    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        DLock holder = HELD.putIfAbsent(key, this);
        return holder == null || holder == this;
    }

    public void unlock() {
        HELD.remove(key, this);
    }

    @Override
    public void close() {
        unlock();
    }
}
