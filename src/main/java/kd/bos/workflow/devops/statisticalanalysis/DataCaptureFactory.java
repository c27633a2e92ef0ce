/*
 * Maps each indicator number to the single capture that handles it, built once when the class
 * loads. The map is wrapped unmodifiable, so lookups by number and the whole-map view both see a
 * fixed set of captures.
 */
package kd.bos.workflow.devops.statisticalanalysis;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.statisticalanalysis.captures.OperationRedisCacheCapture;

/**
 * The data captures, by the number of the indicator they capture.
 */
public class DataCaptureFactory {

    private static final Map<String, IDataCapture> CAPTURES;

    static {
        Map<String, IDataCapture> captures = new LinkedHashMap<>(1);
        captures.put(OperationRedisCacheCapture.NUMBER, new OperationRedisCacheCapture());
        CAPTURES = Collections.unmodifiableMap(captures);
    }

    /**
     * The capture of the indicator number, or null when it has none.
     */
    public static IDataCapture getDataCaptureInterface(String number) {
        return CAPTURES.get(number);
    }

    /**
     * Returns the same unmodifiable map, so a caller that tries to put into it gets an exception.
     */
    public static Map<String, IDataCapture> getCapturesMap() {
        return CAPTURES;
    }
}
