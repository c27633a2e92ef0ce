// Stand-in for the host scheduler's job form: runs a dispatched job's task on the calling thread, then fires its close callback.
package kd.bos.schedule.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;

/** Keeps each dispatched task (until a click clears it) for the host to read and click. */
public class JobForm {

    private static final Log logger = LogFactory.getLog(JobForm.class);

    private static final Map<String, Dispatched> TASKS = new ConcurrentHashMap<>();

    static {
        DataStore.onReset(TASKS::clear);
    }

    private static final class Dispatched {

        private final TaskInfo task;

        private final JobFormInfo jobFormInfo;

        private volatile String progressPageId;

        private Dispatched(TaskInfo task, JobFormInfo jobFormInfo) {
            this.task = task;
            this.jobFormInfo = jobFormInfo;
        }
    }

    /**
     * Runs the job's task class with the job's params and the current request context (the task ends COMPLETED,
     * or FAILED when it throws), then fires the close callback on its plugin with its action id.
     */
    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        jobFormInfo.setParentPageId(view.getPageId());
        JobInfo job = jobFormInfo.getJobInfo();
        TaskInfo task = new TaskInfo(UUID.randomUUID().toString());
        TASKS.put(task.getId(), new Dispatched(task, jobFormInfo));
        try {
            // The task runs to its end here, before dispatch returns and before the close callback
            // fires. The platform's scheduler instead runs a dispatched job in the background and
            // returns at once.
            AbstractTask executor = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
            executor.execute(RequestContext.get(), job.getParams());
            task.setStatus(TaskInfo.COMPLETED);
        } catch (ReflectiveOperationException | RuntimeException e) {
            task.setStatus(TaskInfo.FAILED);
            logger.error("task of job " + job.getName() + " failed", e);
        }
        CloseCallBack callBack = jobFormInfo.getCloseCallBack();
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), null));
    }

    /** Host side: the dispatched tasks not cleared yet. */
    public static List<TaskInfo> getTasks() {
        List<TaskInfo> tasks = new ArrayList<>();
        TASKS.values().forEach(d -> tasks.add(d.task));
        return tasks;
    }

    public static TaskInfo getTask(String taskId) {
        Dispatched dispatched = TASKS.get(taskId);
        return dispatched == null ? null : dispatched.task;
    }

    /**
     * Host side: the user clicks the task in the main page. The job's click class is made, given the task, and
     * clicked; a click that sets clear-task removes the task.
     */
    public static ClickEventArgs click(String taskId, IFormView mainView) {
        Dispatched dispatched = TASKS.get(taskId);
        ClickEventArgs args = new ClickEventArgs(dispatched.task);
        try {
            AbstractTaskClick click = (AbstractTaskClick) Class.forName(dispatched.jobFormInfo.getClickClassName())
                    .getDeclaredConstructor().newInstance();
            click.init(dispatched.jobFormInfo, taskId, mainView);
            click.click(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (args.isClearTask()) {
            TASKS.remove(taskId);
        }
        return args;
    }

    static String getProgressPageId(String taskId) {
        Dispatched dispatched = TASKS.get(taskId);
        return dispatched == null ? null : dispatched.progressPageId;
    }

    static void setProgressPageId(String taskId, String pageId) {
        Dispatched dispatched = TASKS.get(taskId);
        if (dispatched != null) {
            dispatched.progressPageId = pageId;
        }
    }
}
