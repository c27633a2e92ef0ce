// Stand-in for the workflow engine's history service, over the one data store.
package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.log.entity.ConditionParseLogEntity;

public class HistoryServiceImpl extends ServiceImpl implements HistoryService {

    private static final String ENTITY = "wf_conditionparselog";

    public HistoryServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public List<ConditionParseLogEntity> findConditionParseListBy(String entityNumber, String businessKey) {
        return find(new QFilter[] {new QFilter("entitynumber", "=", entityNumber),
                new QFilter("businesskey", "=", businessKey)});
    }

    @Override
    public ConditionParseLogEntity findConditionParseListById(Long id) {
        List<ConditionParseLogEntity> logs = find(new QFilter[] {new QFilter("id", "=", id)});
        return logs.isEmpty() ? null : logs.get(0);
    }

    private List<ConditionParseLogEntity> find(QFilter[] filters) {
        List<ConditionParseLogEntity> logs = new ArrayList<>();
        for (DynamicObject row : ORM.create().query(ENTITY, "*", filters, "createdate,id")) {
            ConditionParseLogEntity log = new ConditionParseLogEntity();
            log.setDynamicObject(row);
            logs.add(log);
        }
        return logs;
    }
}
