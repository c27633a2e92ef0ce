// Stand-in for the workflow engine's persistent entity: an id and the row holding its properties.
package kd.bos.workflow.engine.impl.persistence.entity;

import kd.bos.dataentity.entity.DynamicObject;

public interface Entity {

    Long getId();

    void setId(Long id);

    DynamicObject getDynamicObject();

    void setDynamicObject(DynamicObject dynamicObject);
}
