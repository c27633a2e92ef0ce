// Stand-in for the host platform's event where a bill plugin may load the record itself.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class LoadDataEventArgs extends EventObject {

    private final transient Object pkId;

    private transient DynamicObject dataEntity;

    public LoadDataEventArgs(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }

    /** Set by a plugin that loaded the record; else the host loads it. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }
}
