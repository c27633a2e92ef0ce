/*
 * Backs a list of content-search records. The list shows only the current user's rows. A
 * filter-panel search needs a resource type, and for four known types a view permission, before it
 * accepts a single keyword of at most 30 characters. After a Yes in the confirm dialog, a
 * background ContentSearchTask is dispatched, and closing its job dialog refreshes the list.
 * Hyperlinks open either the searched resource, according to its type, or the search record
 * itself. The mark_done button marks the selected records as handled. The page cache keeps a JSON
 * map from resource id to opened scheme-config page, so a repeat click reactivates that page.
 */
package kd.bos.workflow.devops.plugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.LogORM;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.devops.content.search.ResourceType;
import kd.bos.workflow.devops.content.util.SearchUtil;
import kd.bos.workflow.devops.task.ContentSearchTask;
import kd.bos.workflow.devops.task.ContentSearchTaskClick;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 内容检索列表插件
 */
public class ContentSearchListPlugin extends AbstractListPlugin {

    private static final Log logger = LogFactory.getLog(ContentSearchListPlugin.class);

    /**
     * Page-cache key for a JSON map from resource id (as a string) to the page id of its opened
     * dynamic scheme page; only openDynamicSchemeConfig reads and writes it.
     */
    private static final String OPENED_SCHEME_IDS = "scheme_ids";//元数据id->自主节点动态方案配置页面id

    /**
     * 单据列表中的过滤。
     * 过滤当前用户名
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Matches the username column against the logged-in user's name, so each user sees only
        // the search records stored under their own name.
        e.addCustomQFilter(new QFilter("username", "=", RequestContext.get().getUserName()));
    }

    /**
     * 单击过滤面板上的“搜索按钮”时触发
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);

        //过滤器参数
        ControlFilters controlFilters = getControlFilters();

        // getResource takes the first selected value of the resource_type filter, or an empty
        // string when nothing is selected, which stops the search here with a tip.
        String resourceType = getResource(controlFilters.getFilter("resource_type"));
        if (StringUtils.isEmpty(resourceType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一种资源类型进行内容检索。", "ContentSearchListPlugin_3", "bos-wf-devops"));
            return;
        }

        // Each of the four resource types checks its own app, entity and permission item; a type
        // matching none of these branches goes on to search without any check.
        if (StringUtils.equals(ResourceType.wf_processdefinition.name(), resourceType)) {
            boolean result = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_processdefinition", "/8M2NEU9PFQV");
            if (!result) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“工作流”的查看权限。", "ContentSearchListPlugin_0", "bos-wf-devops"));
                return;
            }
        } else if (StringUtils.equals(ResourceType.bpm_processdefinition.name(), resourceType)) {
            boolean result = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "194JD185SVFC", "bpm_processmanage", "/8M2NEU9PFQV");
            if (!result) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“业务流”的查看权限。", "ContentSearchListPlugin_11", "bos-wf-devops"));
                return;
            }
        } else if (StringUtils.equals(ResourceType.evt_subscription.name(), resourceType)) {
            boolean result = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "0P2FWW95+QU6", "evt_subscription", "47150e89000000ac");
            if (!result) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“事件订阅”的查看权限。", "ContentSearchListPlugin_1", "bos-wf-devops"));
                return;
            }
        } else if (StringUtils.equals(ResourceType.msg_template.name(), resourceType)) {
            boolean result = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "18XR3MJ0W0ET", "msg_template", "47150e89000000ac");
            if (!result) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“消息模板”的查看权限。", "ContentSearchListPlugin_2", "bos-wf-devops"));
                return;
            }
        }

        if (controlFilters != null) {
            try {
                // search only validates the keyword and shows a confirmation, so a failure here
                // means parsing or the dialog failed; the job itself starts later from
                // confirmCallBack, outside this try.
                search(controlFilters);
            } catch (Exception e) {
                this.getView().showErrorNotification(ResManager.loadKDString("关键字搜索失败，请稍后重试。", "ContentSearchListPlugin_4", "bos-wf-devops"));
            }
        }
    }

    /**
     * 点击二次确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Only the "search" callback answered with Yes goes on; the keyword comes back as the
        // confirm's custom value set in startSearchJob.
        super.confirmCallBack(evt);
        //重新搜索二次确认
        if (StringUtils.equals("search", evt.getCallBackId())) {
            //选择是
            if (evt.getResult() == MessageBoxResult.Yes) {
                //启动后台计算
                handleSearchCallBack(evt);
            }
        }
    }

    /**
     * 关闭弹出窗口回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // "search_finish" is the close-callback id given to the job form in dispatchJobFormInfo,
        // so the list reloads to show the records the job wrote.
        if (StringUtils.equals("search_finish", evt.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 不同资源类型展现不同。
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);

        String fieldName = args.getFieldName();

        //检索资源名称
        if (StringUtils.equals(fieldName, "resourcename")) {
            //如果是事件订阅和消息模板也可以跳转
            args.setCancel(true);
            // Cancelling the event stops the default row open; a focus-row key that
            // SearchUtil.parselong turns into 0 leaves nothing to open.
            long id = SearchUtil.parselong(getFocusRowPkId());
            if (id != 0L) {
                //打开指定检索记录
                openDetail(id);
            }
        }
        //资源类型
        else if (StringUtils.equals(fieldName, "resource_type")) {
            //展现资源类型点击跳转即检索记录详情。
            showDetails();
        }
    }

    /**
     * 按钮点击事件。
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // The view is cast to ListView for its selected rows; mark_done is the only item key this
        // method handles.
        ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
        String key = evt.getItemKey();
        if (StringUtils.equals("mark_done", key)) {
            if (!ObjectUtils.isEmpty(rows.getPrimaryKeyValues())) {
                markdone(Arrays.asList(rows.getPrimaryKeyValues()), this.getView());
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ContentSearchListPlugin_17", "bos-wf-devops"));
            }
        }
    }

    /**
     * 搜索
     *
     * @param controlFilters
     */
    private void search(ControlFilters controlFilters) {
        //关键字快速过滤
        List<Object> keywords = controlFilters.getFastFilter("keyword");

        // An empty keyword filter does nothing, two or more values are rejected with a tip, and
        // only exactly one value starts a search.
        if (!ObjectUtils.isEmpty(keywords)) {
            //只允许输入单个值
            if (keywords.size() > 1) {
                String msg = ResManager.loadKDString("关键字快速过滤只允许输入单个值。", "ContentSearchListPlugin_5", "bos-wf-devops");
                this.getView().showTipNotification(msg);
                return;
            }
            //一个输入值的情况
            else if (keywords.size() == 1) {
                startSearchJob(keywords);
            }
        }
    }

    private void startSearchJob(List<Object> keywords) {

        // Only the first value is used; a value that converts to an empty string does nothing and
        // shows no message.
        String keyword = SearchUtil.parseObjToStr(keywords.get(0));

        if (StringUtils.isNotEmpty(keyword)) {
            // The limit includes 30 itself: a 30-character keyword passes, a 31-character one is
            // rejected.
            if (keyword.length() > 30) {
                String msg = ResManager.loadKDString("关键字长度需要小于等于30个字符。", "ContentSearchListPlugin_6", "bos-wf-devops");
                this.getView().showTipNotification(msg);
                return;
            }

            String tips = ResManager.loadKDString("搜索会清空当前列表的检索记录，请确定是否继续。", "ContentSearchListPlugin_7", "bos-wf-devops");

            // The keyword is attached as the confirm's custom value so that handleSearchCallBack
            // can read it back from MessageBoxClosedEvent.
            getView().showConfirm(tips, null, MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("search"), null, keyword);
        }
    }

    /**
     * 启动新的检索后台任务
     */
    private void handleSearchCallBack(MessageBoxClosedEvent evt) {
        String keyword = evt.getCustomVaule();
        startNewSearchJob(keyword);
    }

    private void startNewSearchJob(String keyword) {
        //过滤器参数
        ControlFilters controlFilters = getControlFilters();

        // Only the keyword travels with the confirm, so the resource type is read again from the
        // filter state as it is when the user answers.
        String resourceType = getResource(controlFilters.getFilter("resource_type"));

        dispatchJobFormInfo(resourceType, keyword);
    }

    //****************一些获取ui控件状态的方法**********************

    private String getResource(List<Object> typeFilters) {
        // A null or empty filter list gives an empty string, which filterContainerSearchClick
        // treats as no type chosen.
        if (ObjectUtils.isEmpty(typeFilters)) {
            return "";
        }
        return SearchUtil.parseObjToStr(typeFilters.get(0));
    }

    //****************** 一些跳转专用方法 *************************

    //打开检索记录对应的资源
    private void openDetail(long id) {
        LogORM logORM = LogORM.create();
        // Fetches at most one row, starting at 0, for this record id, taking only the stored
        // resource id and its type.
        DynamicObjectCollection objs = logORM.query("wf_content_search", "id, resourceid, resource_type",
                new QFilter[]{new QFilter("id", "=", id)}, 1, 0);
        if (objs == null || objs.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("流程内容检索数据在系统中不存在，可能已经被删除。", "ContentSearchListPlugin_15", "bos-wf-devops"));
            return;
        }
        DynamicObject obj = objs.get(0);
        String resourceType = obj.getString("resource_type");

        if (StringUtils.equals(ResourceType.wf_processdefinition.name(), resourceType)
                || StringUtils.equals(ResourceType.bpm_processdefinition.name(), resourceType)) {
            // The app id depends on whether the resource is a workflow or a business-flow
            // definition; the entity and permission item passed are the same for both.
            String appId = StringUtils.equals(ResourceType.wf_processdefinition.name(), resourceType) ? "a479ec06000000ac" : "194JD185SVFC";
            boolean result = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), appId, "wf_processdefinition", "/8M2NEU9PFQV");

            if (!result) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“流程动态方案配置”的权限。", "ContentSearchListPlugin_8", "bos-wf-devops"));
                return;
            }

            // Stops quietly when DesignerPluginUtil.checkWorkflowInService returns false.
            if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
                return;
            }
            // Any non-empty page-cache value under "ignoreHyperLink" suppresses opening the scheme
            // page.
            if (WfUtils.isNotEmpty(this.getPageCache().get("ignoreHyperLink"))) {
                return;
            }
            long resourceId = obj.getLong("resourceid");
            openDynamicSchemeConfig(resourceId);
        } else if (StringUtils.equals(ResourceType.evt_subscription.name(), resourceType)) {
            // Event subscriptions open in a new main tab and message templates in a modal, both in
            // edit status; any other resource type opens nothing.
            long resourceId = obj.getLong("resourceid");
            showBaseTabView(this.getView(), resourceType, resourceId);
        } else if (StringUtils.equals(ResourceType.msg_template.name(), resourceType)) {
            long resourceId = obj.getLong("resourceid");
            showView(this, resourceType, resourceId);
        }
    }

    //打开资源类型详情页面
    private void showDetails() {
        // Opens the focused search record itself in a read-only modal of the list's own bill form.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(((IListView) this.getView()).getBillFormId());
        parameter.setPkId(getFocusRowPkId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setCaption(ResManager.loadKDString("流程内容检索", "ContentSearchListPlugin_10", "bos-wf-devops"));
        this.getView().showForm(parameter);
    }

    private String getPermissionAppId() {
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }

    /**
     * 打开页面
     *
     * @param form
     * @param entity
     * @param id
     */
    private void showView(AbstractFormPlugin form, String entity, Object id) {
        // Opens the given entity's record in a modal dialog in edit status.
        BillShowParameter param = new BillShowParameter();
        param.setFormId(entity);
        param.setPkId(id);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setStatus(OperationStatus.EDIT);
        form.getView().showForm(param);
    }

    /**
     * 在主界面新页签打开页面（事件订阅）
     *
     * @param view
     * @param entity
     * @param id
     */
    private void showBaseTabView(IFormView view, String entity, Object id) {
        // Opens the given entity's record in a new tab of the main page in edit status.
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId(entity);
        param.setPkId(id);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setStatus(OperationStatus.EDIT);
        view.showForm(param);
    }

    /**
     * 打开流程模型动态方案配置
     *
     * @param id
     */
    private void openDynamicSchemeConfig(long id) {
        // Because the page cache stores strings, the id-to-page map is kept as JSON and parsed
        // back here; a missing entry yields a new empty map.
        String ids = this.getPageCache().get(OPENED_SCHEME_IDS);
        Map<String, String> idsMap = StringUtils.isNotEmpty(ids) ? (Map<String, String>) SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<>();
        String idStr = String.valueOf(id);
        String pageId = null;
        IFormView openedView = null;
        // Both conditions must hold: a page id is recorded for this resource and that page is
        // still open. For example, a second click on the same workflow brings its existing page to
        // the front instead of opening another; if the page was closed, a new one opens and its id
        // replaces the old entry.
        if ((pageId = idsMap.get(idStr)) != null && (openedView = this.getView().getView(pageId)) != null) {
            openedView.activate();
            this.getView().sendFormAction(openedView);
        } else {
            try {
                // Only the "type" field is loaded. BizFlow opens the business-flow scheme
                // configuration, and any other type opens the audit-flow one.
                ProcessDefinitionEntity model = (ProcessDefinitionEntity) getRepositoryService().findEntityById(id, "wf_processdefinition", "type");
                //业务流:进入业务流的动态方案配置
                if (StringUtils.equals(ModelType.BizFlow.name(), model.getType())) {
                    pageId = DesignerModelUtil.openBizFlowDynamicConfigScheme(this.getView(), id);
                }
                //审批流:进入审批流的动态方案配置
                else {
                    pageId = DesignerModelUtil.openAuditFlowDynamicConfigScheme(this.getView(), id);
                }
                // Records the new page id and writes the whole map back as JSON so the next click
                // can find the page.
                idsMap.put(idStr, pageId);
                this.getPageCache().put(OPENED_SCHEME_IDS, SerializationUtils.toJsonString(idsMap));

            } catch (Exception e) {
                // An exception from loading the model or opening the page is shown with its
                // message inserted into the text.
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("打开流程动态方案配置失败，原因：%s。", "ContentSearchListPlugin_9", "bos-wf-devops"), e.getMessage()));
            }
        }
    }

    private RepositoryService getRepositoryService() {
        return ServiceFactory.getService(WorkflowService.class).getRepositoryService();
    }

    /**
     * 提交异步检索任务。
     *
     * @param resourceType
     * @param keyword
     */
    private void dispatchJobFormInfo(String resourceType, String keyword) {
        //启动后台计算
        JobInfo jobInfo = new JobInfo();
        // A realtime job under app "wf" that runs as the current user; the user id string must
        // parse as a long.
        jobInfo.setAppId("wf");
        jobInfo.setJobType(JobType.REALTIME);

        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));

        jobInfo.setName(ResManager.loadKDString("流程内容检索", "ContentSearchListPlugin_10", "bos-wf-devops"));
        // Each dispatch gets a new numeric job id, which is also passed to the task as
        // "jobOwnerId" (the task reads it as a long).
        String jobId = String.valueOf(ID.genLongId());
        jobInfo.setId(jobId);

        //带参数。
        jobInfo.setTaskClassname(ContentSearchTask.class.getCanonicalName());
        // Parameters handed to ContentSearchTask: the resource type, the keyword, this page's id
        // and the job id.
        Map<String, Object> params = new HashMap<>();
        params.put("resourceType", resourceType);
        params.put("keyword", keyword);
        params.put("pageId", this.getPageCache().getPageId());
        params.put("jobOwnerId", jobId);
        jobInfo.setParams(params);

        // The close callback targets this plugin with id "search_finish", which closedCallBack
        // handles with a list refresh.
        CloseCallBack closeCallBack = new CloseCallBack(this, "search_finish");

        //封装到jobFormInfo中
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        //弹窗标题
        jobFormInfo.setCaption(ResManager.loadKDString("流程内容检索", "ContentSearchListPlugin_10", "bos-wf-devops"));
        //关闭回调。
        jobFormInfo.setCloseCallBack(closeCallBack);

        //可后台
        jobFormInfo.setCanBackground(true);
        //可取消
        jobFormInfo.setCanStop(true);
        //自定义点击类。
        jobFormInfo.setClickClassName(ContentSearchTaskClick.class.getCanonicalName());
        //提交后台任务。
        JobForm.dispatch(jobFormInfo, this.getView());
    }

    /**
     * 标记完成
     *
     * @param view
     */
    private static void markdone(List<Object> successPkIds, IFormView view) {
        // If marking throws, markResult stays null, so only the error is shown, but the refresh
        // below still runs.
        Tuple<Integer, Integer> markResult = null;
        try {
            markResult = SearchUtil.markDataHandled(successPkIds);
        } catch (Exception e) {
            view.showErrorNotification(ResManager.loadKDString("数据标记失败，请重新检索。", "ContentSearchListPlugin_16", "bos-wf-devops"));
        }

        if (markResult != null) {
            // item1 is counted as the number of rows newly marked and item2 as the number that
            // failed.
            int successNum = markResult.item1;
            int failNum = markResult.item2;

            // For one row, a success shows "marked" and otherwise a failure shows "already
            // handled"; if both counts are 0, no message appears. For several rows, the title
            // reads "marked" only when no row failed. For example, 3 rows with 2 successes and 1
            // failure get the title "already handled" and the counts 2 and 1.
            if (successPkIds.size() == 1) {
                if (successNum > 0) {
                    view.showSuccessNotification(ResManager.loadKDString("标记成功。", "ContentSearchListPlugin_12", "bos-wf-devops"));
                } else if (failNum > 0) {
                    view.showTipNotification(ResManager.loadKDString("单据已处理。", "ContentSearchListPlugin_13", "bos-wf-devops"));
                }
            } else {
                String msg;
                String message;
                if (failNum == 0) {
                    msg = ResManager.loadKDString("标记成功。", "ContentSearchListPlugin_12", "bos-wf-devops");
                } else {
                    msg = ResManager.loadKDString("单据已处理。", "ContentSearchListPlugin_13", "bos-wf-devops");
                }
                message = ResManager.loadKDString("成功数量：%1$s，失败数量：%2$s", "ContentSearchListPlugin_14", "bos-wf-devops", successNum, failNum);

                view.showMessage(message, msg, MessageTypes.Default);
            }

        }

        // A ListView is refreshed directly; any other view gets the "refresh" operation. Either
        // way this happens even after an error.
        if (view instanceof ListView) {
            ((ListView) view).refresh();
        } else {
            view.invokeOperation("refresh");
        }
    }

}
