// Stand-in for the host platform's multi-select base data field: its base entity and before-F7 listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/** The base entity comes from the form layout line: key=kd.bos.form.field.MulBasedataEdit,bos_user. */
public class MulBasedataEdit extends BasedataEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** Host side: the user opens the selection list; the listeners shape its parameter, which the event holds. */
    public BeforeF7SelectEvent beforeF7Select() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(getBaseEntityId());
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, parameter);
        beforeF7SelectListeners.forEach(l -> l.beforeF7Select(evt));
        return evt;
    }
}
