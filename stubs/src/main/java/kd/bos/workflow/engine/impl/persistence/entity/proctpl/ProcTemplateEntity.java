// Stand-in for the host workflow engine's process template entity (a row of wf_proctemplate).
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface ProcTemplateEntity extends Entity {

    /** The id of the template's diagram resource. */
    Long getResourceId();
}
