/*
 * Turns operations on engine entities into indicator records and sums them in the shared cache
 * instead of storing each one. build makes a record keyed by the entity's type name. capture adds
 * a record's total into one map held under a single cache key. collect removes and returns the
 * sums for the requested numbers. capture and collect both read the whole map, change it and put
 * it back under the same class lock, so within one JVM neither loses the other's update.
 */
package kd.bos.workflow.devops.statisticalanalysis.captures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.SharedCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.cache.DevopsServiceCacheHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * Operation behaviour: the operations done on the engine's entities, counted by entity type. The
 * operations reported one by one are not stored as a row each but counted in the cache, by number
 * and dimension, until they are collected.
 */
public class OperationRedisCacheCapture implements IDataCapture {

    public static final String NUMBER = "opBehaviorCollect";

    /**
     * This one key holds the whole map of sums for every number and dimension.
     */
    private static final String CACHE_KEY = DevopsServiceCacheHelper.getWholeKey(NUMBER, "counts");

    /**
     * One operation on the entity, its dimension being the entity's type; null for an entity without
     * a type.
     */
    @Override
    public IndicatorInfo build(Entity entity) {
        DynamicObject row = entity.getDynamicObject();
        String entityName = row == null ? null : row.getDataEntityType().getName();
        if (WfUtils.isEmpty(entityName)) {
            return null;
        }
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber(NUMBER);
        info.setDimValue(entityName);
        info.setDimDisplayValue(new LocaleString(entityName));
        return info;
    }

    /**
     * Adds the indicator's total to the cached count of its number and dimension; the first one
     * keeps its display value and special properties.
     */
    public void capture(IndicatorInfo info) {
        // Reading, changing and putting back the whole map is not atomic by itself; the class lock
        // keeps two callers in this JVM from overwriting each other's sums.
        synchronized (OperationRedisCacheCapture.class) {
            Map<String, IndicatorInfo> counted = cached();
            // Number and dimension are joined with '|', e.g. number opBehaviorCollect and
            // dimension T give opBehaviorCollect|T.
            String key = info.getNumber() + '|' + info.getDimValue();
            IndicatorInfo sum = counted.get(key);
            if (sum == null) {
                sum = new IndicatorInfo();
                sum.setNumber(info.getNumber());
                sum.setDimValue(info.getDimValue());
                sum.setDimDisplayValue(info.getDimDisplayValue());
                sum.setSpecialProperty(info.getSpecialProperty());
                // The sum starts at zero so the line below adds the first record's total the same
                // way as every later one, e.g. totals 1 then 1 give 2.
                sum.setTotal(0L);
                counted.put(key, sum);
            }
            sum.setTotal(sum.getTotal() + info.getTotal());
            // The map is put back after every change so the cache holds the new total for the next
            // capture or collect.
            SharedCache.put(CACHE_KEY, counted, 0);
        }
    }

    /**
     * Takes the cached counts of the numbers (of all numbers when none are given) out of the cache.
     */
    public static List<IndicatorInfo> collect(List<String> numbers) {
        synchronized (OperationRedisCacheCapture.class) {
            Map<String, IndicatorInfo> counted = cached();
            List<IndicatorInfo> taken = new ArrayList<>(counted.size());
            // removeIf picks and removes in one pass: each sum taken is added to the result and
            // dropped from the map, and the rest stay cached for a later collect.
            counted.values().removeIf(info -> {
                // When numbers is empty every sum is taken; otherwise only the sums whose number
                // is listed.
                boolean take = WfUtils.isEmptyForCollection(numbers) || numbers.contains(info.getNumber());
                if (take) {
                    taken.add(info);
                }
                return take;
            });
            // Writing back the map without the taken sums keeps a later collect from returning
            // them again.
            SharedCache.put(CACHE_KEY, counted, 0);
            return taken;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, IndicatorInfo> cached() {
        Object counted = SharedCache.get(CACHE_KEY);
        // With no cached map yet a fresh empty one is used; capture fills and stores it, and
        // collect on it returns an empty list.
        return counted == null ? new LinkedHashMap<>() : (Map<String, IndicatorInfo>) counted;
    }
}
