// Stand-in for the host platform's form control: a keyed part of a page, with its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

/** Built by the view from its form layout: no-argument constructor, then key and view set. */
public class Control {

    private String key;

    private IFormView view;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
    }

    /** Host side: the user clicks this control; its listeners get the event with this control as source. */
    public void click() {
        EventObject evt = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(l -> l.click(evt));
    }
}
