/*
 * Declares the per-process statistics update, together with a filtered, field-limited, ordered
 * query and the field list that the save path passes to that query.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface PluginProcInfoEntityManager {

    /**
     * Counts the run into its plugin and process row, creating the row on the first run.
     */
    PluginProcInfoEntity savePluginExeProcessInfo(PluginExeDetailEntity detail, Map<String, Object> props);

    List<PluginProcInfoEntity> findByQueryFilters(QFilter[] filters, String selectFields, String orderBy);

    String getSelectFields();
}
