// Stand-in for the host workflow engine's condition row (of a start-up or branch condition rule).
package kd.bos.workflow.engine.impl.persistence.entity.management;

import java.util.LinkedHashMap;
import java.util.Map;

/** Its values (paramnumber, logic, operation, value) are its persistent state; a row made empty has none. */
public class ConditionalEntity {

    private Map<String, Object> persistentState;

    public ConditionalEntity() {
    }

    public ConditionalEntity(Map<String, Object> persistentState) {
        this.persistentState = new LinkedHashMap<>(persistentState);
    }

    /** The row's own value map (changes to it change the row), or null. */
    public Object getPersistentState() {
        return persistentState;
    }

    public void setOperation(String operation) {
        state().put("operation", operation);
    }

    public void setValue(String value) {
        state().put("value", value);
    }

    private Map<String, Object> state() {
        if (persistentState == null) {
            persistentState = new LinkedHashMap<>();
        }
        return persistentState;
    }
}
