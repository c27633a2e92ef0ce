// Stand-in for the workflow engine's entity base: the entity's properties kept by name in its row.
package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/** Numbers read back are null when the property has no value. */
public abstract class AbstractEntity implements Entity {

    private DynamicObject dynamicObject = new DynamicObject();

    @Override
    public Long getId() {
        return getLong("id");
    }

    @Override
    public void setId(Long id) {
        setValue("id", id);
    }

    @Override
    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    @Override
    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    protected String getString(String property) {
        return dynamicObject.getString(property);
    }

    protected Long getLong(String property) {
        return dynamicObject.get(property) == null ? null : dynamicObject.getLong(property);
    }

    protected Integer getInteger(String property) {
        return dynamicObject.get(property) == null ? null : dynamicObject.getInt(property);
    }

    protected Date getDate(String property) {
        return dynamicObject.getDate(property);
    }

    protected ILocaleString getLocaleString(String property) {
        return dynamicObject.getLocaleString(property);
    }

    protected void setValue(String property, Object value) {
        dynamicObject.set(property, value);
    }
}
