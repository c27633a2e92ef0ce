/*
 * Binds the send log manager to the entity wf_alarmmsgsendlog and to AlarmMsgSendLogEntityImpl.
 * Create, insert, update and plain filter queries come from AbstractEntityManager.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class AlarmMsgSendLogEntityManagerImpl extends AbstractEntityManager<AlarmMsgSendLogEntity>
        implements AlarmMsgSendLogEntityManager {

    private static final String INTERRUPT = "interrupt";

    public AlarmMsgSendLogEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends AlarmMsgSendLogEntity> getManagedEntityClass() {
        return AlarmMsgSendLogEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_alarmmsgsendlog";
    }

    @Override
    public List<AlarmMsgSendLogEntity> findNoInterruptLogsByRuleId(Long ruleId, String group) {
        // All three filters apply together. A log in any state other than interrupt, such as
        // unfinish or complete, is returned.
        QFilter[] filters = {new QFilter("alarmruleid", "=", ruleId), new QFilter("group", "=", group),
                new QFilter("state", "!=", INTERRUPT)};
        // Sorted by createdate descending, so the first element is the latest log.
        return findByQueryFilters(filters, getSelectFields(), "createdate desc");
    }
}
