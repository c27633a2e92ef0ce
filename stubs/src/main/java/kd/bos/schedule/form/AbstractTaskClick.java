// Stand-in for the host scheduler's task click base: what a click on a running task can see of it.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/** Made and clicked by JobForm.click. */
public abstract class AbstractTaskClick {

    private JobFormInfo jobFormInfo;

    private String taskId;

    private IFormView mainView;

    void init(JobFormInfo jobFormInfo, String taskId, IFormView mainView) {
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
        this.mainView = mainView;
    }

    public abstract void click(ClickEventArgs e);

    /** The task, or null once it is cleared. */
    public TaskInfo queryTask() {
        return JobForm.getTask(taskId);
    }

    /** The page that dispatched the job, while it is open. */
    public IFormView getParentView() {
        return FormView.findPage(jobFormInfo.getParentPageId());
    }

    public IFormView getMainView() {
        return mainView;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    /** Whether the progress form this task's clicks opened is still open. */
    public boolean isExistProgressForm() {
        return FormView.findPage(JobForm.getProgressPageId(taskId)) != null;
    }

    public void setProgressPageId(String pageId) {
        JobForm.setProgressPageId(taskId, pageId);
    }
}
