/*
 * Handles a click on a content search task entry. An ended task is marked for clearing and a
 * message is shown, and a closed task page also gets a message. Otherwise a modal progress form is
 * opened on the parent view, unless one already exists.
 */
package kd.bos.workflow.devops.task;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;

public class ContentSearchTaskClick extends AbstractTaskClick
{

    @Override
    public void click(ClickEventArgs e)
    {
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();
        if (taskInfo == null)
        {
            return;
        }
        if (taskInfo.isTaskEnd())
        {
            e.setClearTask(true);
            getMainView()
                .showMessage(
                    ResManager.loadKDString("任务已经结束。", "ContentSearchTaskClick_0", "bos-wf-devops"));
        }
        else if (parentView == null)
        {
            getMainView().showMessage(
                ResManager.loadKDString("任务页面已关闭，无法打开进度界面。", "ContentSearchTaskClick_1", "bos-wf-devops"));
        }
        else
        {
            showProgressForm(parentView);
        }
    }

    private void showProgressForm(IFormView view)
    {
        // Returns early when isExistProgressForm reports a form, so repeated clicks do not open a
        // second one.
        if (isExistProgressForm())
        {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sch_taskprogress");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (StringUtils.isNotEmpty(getJobFormInfo().getCaption()))
        {
            parameter.setCaption(getJobFormInfo().getCaption());
        }
        // The progress form receives the job's app id, the job form info serialized as JSON, and
        // the task id through its custom parameters.
        parameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
        parameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        parameter.getCustomParams().put("sch_taskid", getTaskId());
        // set CloseCallBack
        parameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
        view.showForm(parameter);
        // The form is shown on the parent view while the click is handled by the main view, so the
        // parent view's action is sent through the main view.
        getMainView().sendFormAction(view);
        setProgressPageId(parameter.getPageId());
    }
}
