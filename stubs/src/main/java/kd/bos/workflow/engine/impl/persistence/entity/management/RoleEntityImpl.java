// Stand-in for the host workflow engine's role entity (a row of wf_role: fid, fnumber, fname).
package kd.bos.workflow.engine.impl.persistence.entity.management;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class RoleEntityImpl extends AbstractEntity implements RoleEntity {

    @Override
    public String getName() {
        return getLocaleString("name").getLocaleValue();
    }
}
