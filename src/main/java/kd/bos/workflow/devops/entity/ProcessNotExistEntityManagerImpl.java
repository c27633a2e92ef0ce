/*
 * Binds the no-process entity to the wf_notinprocess table and adds a per-bill lookup on top of
 * the base manager's generic queries.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class ProcessNotExistEntityManagerImpl extends AbstractEntityManager<ProcessNotExistEntity>
        implements ProcessNotExistEntityManager {

    public ProcessNotExistEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends ProcessNotExistEntity> getManagedEntityClass() {
        return ProcessNotExistEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_notinprocess";
    }

    @Override
    public List<ProcessNotExistEntity> findByBusinessKey(String businessKey, String entityNumber) {
        // Both the business key and the entity number must match, so a key is only looked up
        // within its own entity. makeProcessInst relies on the descending submit-time order to
        // take the newest row first.
        QFilter[] filters = {new QFilter(ProcessNotExistEntity.BUSINESS_KEY, "=", businessKey),
                new QFilter(ProcessNotExistEntity.ENTITY_NUMBER, "=", entityNumber)};
        return findByQueryFilters(filters, getSelectFields(), ProcessNotExistEntity.SUBMIT_TIME + " desc");
    }
}
