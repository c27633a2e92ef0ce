// Stand-in for the host workflow engine's process definition entity (a row of wf_processdefinition, table t_wf_procdef).
package kd.bos.workflow.engine.impl.persistence.entity.management;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class ProcessDefinitionEntityImpl extends AbstractEntity implements ProcessDefinitionEntity {

    @Override
    public String getType() {
        return getString("type");
    }
}
