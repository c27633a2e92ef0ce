/*
 * Holds one indicator reading as plain mutable fields, filled by callers such as
 * RegistToScheduleCheckCmd and handed to the devops service to be stored. The class is
 * Serializable, so anything put in the special properties map must be serializable too for a
 * serialized copy to succeed.
 */
package kd.bos.workflow.devopos.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * One devops indicator: its number, the dimension it is counted by, the count, and free special
 * properties. A captured event counts 1 unless a total is given.
 */
public class IndicatorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String dimValue;

    private ILocaleString dimDisplayValue;

    /**
     * Defaults to 1, so a caller recording a single event need not set it; setTotal still accepts
     * null.
     */
    private Long total = 1L;

    /**
     * Never null: it starts empty, and its setter replaces null with a new empty map. The getter
     * hands back the live map, so callers add entries to it directly.
     */
    private Map<String, Object> specialProperty = new HashMap<>();

    /**
     * Whether the indicator is stored in its own transaction.
     */
    private boolean newTranstion;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDimValue() {
        return dimValue;
    }

    public void setDimValue(String dimValue) {
        this.dimValue = dimValue;
    }

    public ILocaleString getDimDisplayValue() {
        return dimDisplayValue;
    }

    public void setDimDisplayValue(ILocaleString dimDisplayValue) {
        this.dimDisplayValue = dimDisplayValue;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Map<String, Object> getSpecialProperty() {
        return specialProperty;
    }

    public Object getSpecialProperty(String key) {
        return specialProperty.get(key);
    }

    public void setSpecialProperty(Map<String, Object> specialProperty) {
        this.specialProperty = specialProperty == null ? new HashMap<>() : specialProperty;
    }

    public boolean isNewTranstion() {
        return newTranstion;
    }

    public void setNewTranstion(boolean newTranstion) {
        this.newTranstion = newTranstion;
    }
}
