/*
 * Binds the alarm rule manager to the entity wf_alarmrule and to AlarmRuleEntityImpl;
 * findByQueryFilters comes from AbstractEntityManager.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class AlarmRuleEntityManagerImpl extends AbstractEntityManager<AlarmRuleEntity>
        implements AlarmRuleEntityManager {

    public AlarmRuleEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends AlarmRuleEntity> getManagedEntityClass() {
        return AlarmRuleEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        // The name must match the stored entity that holds the rule rows.
        return "wf_alarmrule";
    }
}
