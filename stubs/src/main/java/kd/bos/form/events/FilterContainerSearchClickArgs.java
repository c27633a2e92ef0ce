// Stand-in for the host platform's event of the list filter panel's search button.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerSearchClickArgs extends EventObject {

    public FilterContainerSearchClickArgs(Object source) {
        super(source);
    }
}
