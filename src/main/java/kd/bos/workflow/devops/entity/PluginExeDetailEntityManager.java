/*
 * Declares the one write operation for plugin-run records, which takes the indicator's raw
 * property map rather than typed values.
 */
package kd.bos.workflow.devops.entity;

import java.util.Map;

public interface PluginExeDetailEntityManager {

    /**
     * Stores one run from the plugin-run indicator's properties (pluginno, processno, duration,
     * procdefid, jobid).
     */
    PluginExeDetailEntity savePluginExeDetail(Map<String, Object> props);
}
