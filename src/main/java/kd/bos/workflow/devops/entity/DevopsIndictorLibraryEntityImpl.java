/*
 * Reads the library entry's number from the field number of the underlying entity.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class DevopsIndictorLibraryEntityImpl extends AbstractEntity implements DevopsIndictorLibraryEntity {

    @Override
    public String getNumber() {
        return getString("number");
    }
}
