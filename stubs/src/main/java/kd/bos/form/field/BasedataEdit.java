// Stand-in for the host platform's base data field: the base entity its value is loaded from.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The base entity comes from the form layout line: key=kd.bos.form.field.BasedataEdit,bos_entityobject. */
public class BasedataEdit extends Control {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
