// Stand-in for the workflow engine's runtime service, over the one data store.
package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;

public class RuntimeServiceImpl extends ServiceImpl implements RuntimeService {

    public RuntimeServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public List<RuntimeParseLogEntity> findAddressParseLogByBusinessKey(String entityNumber, String businessKey) {
        QFilter[] filters = {new QFilter("entitynumber", "=", entityNumber), new QFilter("businesskey", "=", businessKey)};
        List<RuntimeParseLogEntity> logs = new ArrayList<>();
        for (DynamicObject row : ORM.create().query("wf_runtimeparselog", "*", filters, "createdate,id")) {
            RuntimeParseLogEntity log = new RuntimeParseLogEntity();
            log.setDynamicObject(row);
            logs.add(log);
        }
        return logs;
    }
}
