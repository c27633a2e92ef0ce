/*
 * Declares how a finished plugin run is folded into its plugin's totals.
 */
package kd.bos.workflow.devops.entity;

public interface PluginExeSummaryEntityManager {

    /**
     * Adds the run to its plugin's totals, creating them on the plugin's first run.
     */
    PluginExeSummaryEntity savePluginExeSummary(PluginExeDetailEntity detail);
}
