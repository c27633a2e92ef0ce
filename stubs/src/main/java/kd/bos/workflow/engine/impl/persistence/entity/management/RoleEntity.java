// Stand-in for the workflow engine's role entity (a row of wf_role).
package kd.bos.workflow.engine.impl.persistence.entity.management;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface RoleEntity extends Entity {

    /** The role's name in the current language. */
    String getName();
}
