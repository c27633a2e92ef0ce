// Stand-in for the host workflow engine's process definition entity (a row of wf_processdefinition).
package kd.bos.workflow.engine.impl.persistence.entity.management;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface ProcessDefinitionEntity extends Entity {

    /** A ModelType name: AuditFlow, BizFlow, ... */
    String getType();
}
