/*
 * Shows the condition-rule parse logs recorded for one bill and lets the user drill into each log
 * entry. Logs are loaded in two ways: at form creation from the entitynumber and
 * billnoorbusinesskey custom params, or when the search button is clicked. In both cases the log
 * entities pass through buildList (filter, map to view objects, drop adjacent duplicates, group by
 * process definition) and then through draw, which rewrites the logentity entry grid. Hyperlink
 * clicks on a grid row read back the hidden fields that draw wrote (id, processInstanceId,
 * processDefinitionId, typecode, key), so draw and the click handlers must use the same field
 * names.
 */
package kd.bos.workflow.devops.plugin;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.devops.api.ConditionParseApis;
import kd.bos.workflow.devops.vo.ConditionParseVo;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.log.entity.ConditionParseLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionType;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * @description 条件解析过程
 */
public class ConditionParseProcedurePlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Shared query facade; afterCreateNewData uses its history service and the search button uses
     * its list lookups.
     */
    public final ConditionParseApis apis = ConditionParseApis.getInstance();

    public static final String LOG_ENTITY = "logentity";
    public static final String BUTTON_SEARCH = "btnsearch";

    public static final String BUTTON_CLOSE = "btnclose";

    public static final String NUMBER = "number";
    public static final String ENTITY_NUMBER = "entitynumber";

    public static final String BILLNO_OR_BUSINESSKEY = "billnoorbusinesskey";


    @Override
    public void registerListener(EventObject eventObject) {
        // Lets hyperLinkClick receive clicks on the processname and parsedetail cells of the grid.
        EntryGrid control = this.getControl(LOG_ENTITY);
        control.addHyperClickListener(this); // 添加超链接单击事件监听
    }

    @Override
    public void initialize() {
        // Both buttons are routed to click, which switches on the control key.
        this.addClickListeners(BUTTON_SEARCH, BUTTON_CLOSE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String entityNumber = this.getView().getFormShowParameter().getCustomParam(ENTITY_NUMBER);
        String billNo = this.getView().getFormShowParameter().getCustomParam(BILLNO_OR_BUSINESSKEY);
        // With neither param the form simply opens empty, with no tip; with only one of them the
        // else branch below shows the no-record tip.
        if (entityNumber == null && billNo == null) {
            return;
        }
        if (entityNumber != null && billNo != null) {
            this.getModel().setValue(ENTITY_NUMBER, entityNumber);
            this.getModel().setValue(BILLNO_OR_BUSINESSKEY, billNo);

            HistoryService service = apis.historyService();
            // The values are trimmed only for the query; the model keeps them as they were passed.
            List<ConditionParseLogEntity> list = service.findConditionParseListBy(entityNumber.trim(),
                    billNo.trim());
            // An empty result still falls through to buildList and draw, so the grid is cleared
            // rather than keeping stale rows.
            if (list == null || list.isEmpty()) {
                String tips = ResManager.loadKDString("当前单据无条件规则解析过程。", "ConditionParseProcedurePlugin_4",
                        "bos-wf-devops");
                this.getView().showTipNotification(tips);
            }

            List<ConditionParseVo> conditionParseVos = this.buildList(list);
            this.draw(conditionParseVos);

        }
        else {
            String tips = ResManager.loadKDString("当前单据无条件规则解析过程。", "ConditionParseProcedurePlugin_4",
                    "bos-wf-devops");
            this.getView().showTipNotification(tips);
        }
    }

    /**
     * 超链接点击
     *
     * @param hyperLinkClickEvent hyperLinkClickEvent
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

        String fieldName = hyperLinkClickEvent.getFieldName();
        // The row is taken from the model by the clicked row index, so its fields are the ones
        // draw set for that index.
        DynamicObject row = this.getModel().getEntryRowEntity(LOG_ENTITY, hyperLinkClickEvent.getRowIndex());

        if ("processname".equals(fieldName)) {
            // 流程配置
            this.processNameHyperClick(row);
        }
        else if ("parsedetail".equals(fieldName)) {
            // 解析过程详情
            this.showMessageDetails(row.getLong("id"));
        }
    }

    /**
     * 查看消息详情
     */
    private void showMessageDetails(Long pk) {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        ConditionParseLogEntity logEntity = wfService.getHistoryService().findConditionParseListById(pk);
        // The same message variable holds the not-found tip and, past the null check, the detail
        // text; a blank detail becomes an empty string so the modal still opens.
        String msg = ResManager.loadKDString("数据不存在，请查询后重试。", "ParticipantLogDetailsPlugin_0", "bos-wf-formplugin");
        if (logEntity == null) {
            this.getView().showTipNotification(msg);
            return;
        }
        if (StringUtils.isBlank(logEntity.getLogMsgDetail())) {
            msg = "";
        }
        else {
            msg = logEntity.getLogMsgDetail();
        }
        // 弹出新窗口，展示详情
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("条件解析详情", "ConditionParseProcedurePlugin_9", "bos-wf-devops"));
        showParameter.setFormId("wf_conditionparsedateils");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The detail form receives the text through the logMsg custom param.
        showParameter.setCustomParam("logMsg", msg);
        this.getView().showForm(showParameter);
    }

    public void processNameHyperClick(DynamicObject row) {
        long processInstanceId = row.getLong("processInstanceId");
        // A non-zero process instance id wins: the configuration of that running or historical
        // instance is shown and the definition branches are skipped.
        if (processInstanceId != 0) {
            //历史流程实例
            showProcessConfiguration(processInstanceId);
            return;
        }
        //流程定义id
        long processDefinitionId = row.getLong("processDefinitionId");
        if (processDefinitionId == 0) {
            this.getView().showErrorNotification("error:processDefinitionId is null");
            return;
        }
        String typecode = row.getString("typecode");
        // The domain of the row's condition type decides the target; domains other than SCHEMA and
        // PROCESS make the click do nothing.
        ConditionType.Domain domain = ConditionType.valueOf(typecode, false).getDomain();

        if (ConditionType.Domain.SCHEMA == domain) {
            String key = row.getString("key");
            // The scheme id is the second underscore-separated segment with brackets removed; for
            // a key like a_[123]_b this gives 123. A key with fewer than two segments or a
            // non-numeric segment throws here.
            List<String> strings = Splitter.on("_").splitToList(key);
            String schemaId = strings.get(1).replace("[", "").replace("]", "");
            long schemeId = Long.parseLong(schemaId);
            this.showProcessConfiguration(processDefinitionId, schemeId);
        }
        if (ConditionType.Domain.PROCESS == domain) {
            // 流程定义列表
            this.toProcessDefinitionList(processDefinitionId);
        }

    }

    protected RepositoryService repositoryService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

    /**
     * 流程定义树
     *
     * @param processDefinitionId 流程定义id
     */
    public void toProcessDefinitionList(Long processDefinitionId) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("wf_processtreelist");

        // The definition is loaded to pick the right list form; a deleted definition only produces
        // a tip.
        ProcessDefinitionEntity processDefinition = this.repositoryService().getProcessdefineById(processDefinitionId);
        if (processDefinition == null) {
            this.getView().showTipNotification("this process has been deleted");
            return;
        }
        String type = processDefinition.getType();
        // Audit-flow definitions are shown in the wf_processdefinition list, and all other model
        // types in bpm_processmanage.
        if (ModelType.AuditFlow.name().equalsIgnoreCase(type)) {
            param.setBillFormId("wf_processdefinition");
        }
        else {
            param.setBillFormId("bpm_processmanage");
        }
        ListFilterParameter filter = new ListFilterParameter();
        // Restricts the opened tree list to the single clicked definition.
        filter.setFilter(new QFilter("id", "=", processDefinitionId));
        param.setListFilterParameter(filter);
        IFormView parentView = this.getView().getParentView();
        // Without a parent view the list opens as a modal dialog. Otherwise the parent view opens it
        // as a new main tab, and the action is then sent to the parent view so it displays the tab.
        if (parentView == null) {
            param.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(param);
            return;
        }
        param.setCustomParam("defaultFilter", "false");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parentView.showForm(param);
        this.getView().sendFormAction(parentView);
    }

    /**
     * 根据流程定义id 方案id 打开 流程配置界面
     */
    private void showProcessConfiguration(long processDefinitionId, long schemeId) {
        // 查看流程配置
        IFormView view = this.getView();
        // 判断该用户是否有 查看流程配置 的权限
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                this.getPermissionAppId(),
                "wf_processdefinition", "/8M2NEU9PFQV")) {
            // When the user lacks the scheme-configuration permission for the current app, an
            // error is shown and an operation log entry records the attempt before returning; the
            // modify form opens only after the check passes.
            view.showErrorNotification(ResManager.loadKDString("您没有“流程管理”的“流程动态方案配置”权限。",
                    "ProcessInstancePluginUtil_50", "bos-wf-formplugin"));
            WfUtils.addOpLogByAppId(this.getPermissionAppId(), "wf_processdefinition", "viewProcessConfiguration",
                    new MultiLangEnumBridge("查看流程配置", "WorkflowProcessInstancePlugin_57", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("越权访问:无“流程实例”的“查看流程配置”权限，请联系管理员",
                            "ProcessInstancePluginUtil_41", "bos-wf-formplugin"));
            return;
        }

        // Opens the configuration form for this definition and scheme, with an empty string as the
        // third argument.
        ProcessInstancePluginUtil.openModifyForm(processDefinitionId, schemeId, "", view);

    }

    /**
     * 获取权限主键值
     *
     * @param view IFormView
     * @return String
     */
    public static String getPermissionEntity(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        String openAppId = parameter.getCustomParam("openappid");
        // The openappid custom param is checked first and the form's own app id second; either one
        // equal to bpm selects the tree-view permission entity, otherwise wf_execution is used.
        if ("bpm".equals(openAppId)) {
            return "wf_execution_tree";
        }
        // 切换流程办理页面以从哪里打开流程实例树形视图，获取权限标识
        if ("bpm".equals(view.getFormShowParameter().getAppId())) {
            return "wf_execution_tree";
        }
        return "wf_execution";
    }

    private void showProcessConfiguration(long processInstanceId) {
        // Instance-level overload, chosen by processNameHyperClick when the row carries a process
        // instance id.
        ProcessInstancePluginUtil.showProcessConfiguration(this.getView(), processInstanceId);
    }

    private String getPermissionAppId() {
        // The app id comes from the current view, so the permission check and the op log use the
        // app the form was opened from.
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();

        switch (key) {
            case BUTTON_SEARCH:
                //查询接口

                boolean hasQueryPerm = PermissionServiceHelper.hasSpecificPerm(
                        RequestContext.get().getCurrUserId(),
                        "a479ec06000000ac",
                        "wf_condparseprocedure",
                        "47150e89000000ac"
                );
                // The search runs only if the current user has the fixed query permission on
                // wf_condparseprocedure.
                if (!hasQueryPerm) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("您没有“查询”的权限。",
                                    "ConditionParseProcedurePlugin_6", "bos-wf-devops"));
                    return;
                }

                // The entity field is read back as a reference object, and its number property is
                // used as the entity number for the query.
                DynamicObject object = (DynamicObject) this.getModel().getValue(ENTITY_NUMBER);
                String billNoOrBusinessKey = (String) this.getModel().getValue(BILLNO_OR_BUSINESSKEY);
                if (object == null || StringUtils.isBlank(billNoOrBusinessKey)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择单据，输入单据编号后查询。",
                            "ConditionParseProcedurePlugin_7", "bos-wf-devops"));
                    return;
                }
                String entityNumber = (String) object.get(NUMBER);

                List<ConditionParseLogEntity> list = this.apis.findConditionParseList(entityNumber, billNoOrBusinessKey);
                // For base-data models, a value that finds nothing is resolved through
                // findBaseNumber, and the query is rerun with the result if it is non-blank.
                if (list.isEmpty() &&
                        "BaseFormModel".equals(object.getString("modelType"))) {
                    String baseNumber = this.apis.findBaseNumber(entityNumber, billNoOrBusinessKey);
                    if (StringUtils.isNotBlank(baseNumber)) {
                        list = this.apis.findConditionParseList(entityNumber, baseNumber);
                    }
                }
                if (list == null || list.isEmpty()) {
                    String tips = ResManager.loadKDString("当前单据无条件规则解析过程。", "ConditionParseProcedurePlugin_4",
                            "bos-wf-devops");
                    this.getView().showTipNotification(tips);
                }

                // Same tail as afterCreateNewData: an empty result still redraws, which clears the
                // grid.
                List<ConditionParseVo> conditionParseVos = this.buildList(list);
                this.draw(conditionParseVos);
                break;
            case BUTTON_CLOSE:
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 渲染
     *
     * @param conditionParseVos 条件解析数据
     */
    public int draw(List<ConditionParseVo> conditionParseVos) {
        // Existing rows are always removed first, so a null or empty list leaves an empty grid,
        // returns 0 and shows no success notification.
        this.getModel().deleteEntryData(LOG_ENTITY);
        if (conditionParseVos == null || conditionParseVos.isEmpty()) {
            return 0;
        }
        // Rows are created in one batch so that indices 0 to size-1 exist before the loop fills
        // them by index.
        this.getModel().batchCreateNewEntryRow(LOG_ENTITY, conditionParseVos.size());

        String tips = ResManager.loadKDString("查询成功。",
                "ConditionParseProcedurePlugin_8", "bos-wf-devops");
        String format = String.format(tips, conditionParseVos.size());
        this.getView().showSuccessNotification(format);

        int i = 0;
        for (; i < conditionParseVos.size(); i++) {
            ConditionParseVo item = conditionParseVos.get(i);
            this.getModel().setValue("id", item.getId(), i);
            this.getModel().setValue("processInstanceId", item.getProcessInstanceId(), i);
            this.getModel().setValue("processDefinitionId", item.getProcessDefinitionId(), i);
            this.getModel().setValue("processname", item.getProcessName(), i);
            this.getModel().setValue("itemname", item.getItemName(), i);
            this.getModel().setValue("type", item.getType(), i);
            this.getModel().setValue("typecode", item.getTypeCode(), i);
            this.getModel().setValue("parseprocedure", item.getParseProcedure(), i);
            // The parsedetail cell only holds the localized link text; hyperLinkClick loads the
            // real detail by the row id.
            this.getModel().setValue("parsedetail",
                    ResManager.loadKDString("详情", "ConditionParseProcedurePlugin_10", "bos-wf-devops"), i);
            this.getModel().setValue("time", item.getTime(), i);
            this.getModel().setValue("opdesc", item.getOpDesc(), i);
            this.getModel().setValue("key", item.getKey(), i);
            this.getModel().setValue("superprocessinstancename", item.getSuperProcessInstanceName(), i);
        }
        EntryGrid entry = this.getControl(LOG_ENTITY);
        // Jumps back to the first page so a new result set is not shown at an old page offset.
        entry.setPageIndex(1);
        // The return value is the number of rows written, which equals the list size.
        return i;
    }

    public HistoryService historyService() {
        // Resolves the history service through the workflow service factory on each call instead
        // of through apis.
        return ServiceFactory.getService(WorkflowService.class)
                .getService(HistoryService.class);
    }

    /**
     * 构建数据
     *
     * @param entityDataList 数据
     * @return ConditionParseVo
     */
    public List<ConditionParseVo> buildList(List<ConditionParseLogEntity> entityDataList) {
        // A null or empty input yields an empty mutable list, which draw treats as nothing to
        // show.
        if (entityDataList == null || entityDataList.isEmpty()) {
            return new ArrayList<>(0);
        }
        // filterSeq drops unwanted log entries before they are converted, so the later steps only
        // see kept rows.
        List<ConditionParseVo> vos = entityDataList.stream()
                .filter(this::filterSeq)
                .map(ConditionParseVo::from)
                .collect(Collectors.toList());

        // Starting from a blank view object, an item is kept only when it differs from the
        // previously kept one; for A, A, B, A the result is A, B, A, because non-adjacent repeats
        // stay.
        ConditionParseVo current = new ConditionParseVo();
        // 去除相邻的重复数据
        List<ConditionParseVo> result = new ArrayList<>(entityDataList.size());
        for (ConditionParseVo item : vos) {
            if (!current.equals(item)) {
                result.add(item);
                current = item;
            }
        }

        // 按照定义分组，使定义上的数据组合在一起
        Map<Long, List<ConditionParseVo>> voGroupMap = new LinkedHashMap<>(result.size());
        Long definitionId;
        for (ConditionParseVo item : result) {
            definitionId = item.getProcessDefinitionId();
            if (voGroupMap.containsKey(definitionId)) {
                voGroupMap.get(definitionId).add(item);
            }
            else {
                List<ConditionParseVo> conditionParseVos = new ArrayList<>(16);
                conditionParseVos.add(item);
                voGroupMap.put(definitionId, conditionParseVos);
            }
        }
        // Flattens the groups back into one list, preserving the order inside each group.
        return voGroupMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * 过滤流向线及动态方案的数据
     *
     * @param item 条件解析日志
     * @return boolean
     */
    public boolean filterSeq(ConditionParseLogEntity item) {
        // Sequence-flow log entries are never shown.
        if (ConditionType.SEQUENCE_FLOW.name()
                .equals(item.getOpName())) {
            return false;
        }
        String key = item.getKey();
        // The second underscore segment with brackets removed is parsed as a boolean; for x_[true]
        // (any case) the row is dropped, while x_[123] or any other non-true value keeps it. Kept
        // schema rows therefore carry a numeric segment, which processNameHyperClick reads as the
        // scheme id.
        List<String> strings = Splitter.on("_").splitToList(key);
        String dynamic = strings.get(1).replace("[", "").replace("]", "");
        return !Boolean.parseBoolean(dynamic);
    }
}
