/*
 * Wraps SharedCache with keys of the form wf_devops:kind:group, where kind is either the
 * capture-group constant or the disabled-indicator constant. Capture marks take one key per group,
 * set through a counter with an expiry. The disabled numbers are a single map stored under the
 * fixed group "all".
 */
package kd.bos.workflow.devops.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.SharedCache;

/**
 * The devops values kept in the shared cache: the marks of the indicator groups being captured and
 * the map of disabled indicator numbers.
 */
public class DevopsServiceCacheHelper {

    private static final String PREFIX = "wf_devops";

    private static final String CAPTURE_GROUP = "indcitorsCaptureGroup";

    private static final String DISABLE_INDICTOR = "disableIndictor";

    /**
     * A capture-group mark lives 10 minutes unless it is renewed.
     */
    private static final int CAPTURE_GROUP_TIMEOUT = 600;

    /**
     * The disabled numbers are read from the library again after 30 minutes.
     */
    private static final int DISABLE_INDICTOR_TIMEOUT = 1800;

    /**
     * Example: the prefix indcitorsCaptureGroup with the group g1 gives
     * wf_devops:indcitorsCaptureGroup:g1.
     */
    public static String getWholeKey(String prefix, String group) {
        return PREFIX + ":" + prefix + ":" + group;
    }

    public static boolean containsIndcitorsCaptureGroup(String group) {
        return SharedCache.contains(getWholeKey(CAPTURE_GROUP, group));
    }

    /**
     * Sets or renews the group's mark; how many times it was set while it lived, so always positive.
     */
    public static long putIndcitorsCaptureGroup(String group) {
        return SharedCache.inc(getWholeKey(CAPTURE_GROUP, group), CAPTURE_GROUP_TIMEOUT);
    }

    public static void removeIndcitorsCaptureGroup(String group) {
        SharedCache.remove(getWholeKey(CAPTURE_GROUP, group));
    }

    /**
     * A copy of the cached disabled numbers, empty when none are cached.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getDisableIndictor() {
        Object cached = SharedCache.get(getWholeKey(DISABLE_INDICTOR, "all"));
        // The cast assumes the cached value is a Map of String to String, which is what
        // putDisableIndictor stores. The copy keeps callers' edits out of the cached map.
        return cached == null ? new HashMap<>() : new HashMap<>((Map<String, String>) cached);
    }

    public static void putDisableIndictor(Map<String, String> disableIndictors) {
        // A copy is stored, so later changes to the argument do not reach the cache; a null map
        // throws here.
        SharedCache.put(getWholeKey(DISABLE_INDICTOR, "all"), new HashMap<>(disableIndictors), DISABLE_INDICTOR_TIMEOUT);
    }
}
