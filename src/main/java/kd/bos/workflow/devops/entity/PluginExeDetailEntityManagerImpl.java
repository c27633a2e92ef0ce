/*
 * Turns a plugin-run property map into a wf_pluginexedetail row, inserts it and returns the entity
 * it inserted.
 */
package kd.bos.workflow.devops.entity;

import java.util.Map;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class PluginExeDetailEntityManagerImpl extends AbstractEntityManager<PluginExeDetailEntity>
        implements PluginExeDetailEntityManager {

    public PluginExeDetailEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends PluginExeDetailEntity> getManagedEntityClass() {
        return PluginExeDetailEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_pluginexedetail";
    }

    @Override
    public PluginExeDetailEntity savePluginExeDetail(Map<String, Object> props) {
        // All five fields are filled before the insert, so the row is written with every value at
        // once; a key missing from props leaves its field null.
        PluginExeDetailEntity entity = create();
        entity.setPluginNo((String) props.get("pluginno"));
        entity.setProcessNo((String) props.get("processno"));
        entity.setDuration(toLong(props.get("duration")));
        entity.setProcdefId(toLong(props.get("procdefid")));
        entity.setJobId(toLong(props.get("jobid")));
        insert(entity);
        return entity;
    }

    /**
     * Accepts any value whose text is a whole number: Integer 250 becomes "250" and then 250L,
     * null stays null, and text such as "12.5" throws NumberFormatException.
     */
    private static Long toLong(Object value) {
        return value == null ? null : Long.valueOf(String.valueOf(value));
    }
}
