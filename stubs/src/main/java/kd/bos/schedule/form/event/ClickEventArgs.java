// Stand-in for the host scheduler's event of a click on a running task: whether the task is to be cleared.
package kd.bos.schedule.form.event;

import java.util.EventObject;

public class ClickEventArgs extends EventObject {

    private boolean clearTask;

    public ClickEventArgs(Object source) {
        super(source);
    }

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
