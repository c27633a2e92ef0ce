// Stand-in for the host workflow engine's process template entity (a row of wf_proctemplate).
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class ProcTemplateEntityImpl extends AbstractEntity implements ProcTemplateEntity {

    @Override
    public Long getResourceId() {
        return getLong("resourceid");
    }
}
