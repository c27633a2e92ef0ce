// Stand-in for the workflow engine's settings: plain defaults, changed by the host (or a test) with set(key, value).
package kd.bos.workflow.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DataStore;

/** A setting's key is its getter's name without "get"/"is", e.g. "enableDevopsDataCollected". */
public class WfConfigurationUtil {

    private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();

    static {
        DataStore.onReset(SETTINGS::clear);
    }

    /** Sets a setting. */
    public static void set(String key, Object value) {
        SETTINGS.put(key, value);
    }

    /** Whether devops indicators are collected (default true). */
    public static boolean isEnableDevopsDataCollected() {
        return Boolean.parseBoolean(String.valueOf(SETTINGS.getOrDefault("enableDevopsDataCollected", true)));
    }

    /** The most users a receiver list may hold (default 100). */
    public static int getConfigCirculateLimit() {
        return getInt("configCirculateLimit", 100);
    }

    /** The hours one collection of indicators reaches past its start (default 2). */
    public static int getDevopsIndicatorRetentionDays() {
        return getInt("devopsIndicatorRetentionDays", 2);
    }

    /** The longest process key (default 50). */
    public static int getWorkflowProcessKeyMaxLength() {
        return getInt("workflowProcessKeyMaxLength", 50);
    }

    /** The most indicators one capture message may aggregate; 0 (the default) leaves it to the caller. */
    public static int getAllowQueryDevopsIndicatorCount() {
        return getInt("allowQueryDevopsIndicatorCount", 0);
    }

    /** The indicators aggregated per batch; 0 (the default) leaves it to the caller. */
    public static int getAllowOnceQueryDevopsIndicatorCount() {
        return getInt("allowOnceQueryDevopsIndicatorCount", 0);
    }

    /** Whether indicators are captured by named groups, each group by its own message (default false). */
    public static boolean isEnableDevopsIndicatorGroupsModel() {
        return Boolean.parseBoolean(String.valueOf(SETTINGS.getOrDefault("enableDevopsIndicatorGroupsModel", false)));
    }

    private static int getInt(String key, int defaultValue) {
        return Integer.parseInt(String.valueOf(SETTINGS.getOrDefault(key, defaultValue)));
    }
}
