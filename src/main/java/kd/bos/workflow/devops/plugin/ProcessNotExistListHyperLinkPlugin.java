/*
 * Backs a list of wf_notinprocess records, each naming a bill whose process lookup ended in one of
 * the ProcessNotExistReasonEnum reasons. packageData rewrites stored reason codes and log ids into
 * display text. Hyperlink clicks reload the record through the devops service and pass it to the
 * router for the matching detail view. The "retry" and "designated" operations are checked in
 * beforeDoOperation and carried out in afterDoOperation. Retries are throttled through a
 * page-cache timestamp, and closing the designate screen under the DESIGNED action id refreshes
 * the list.
 */
package kd.bos.workflow.devops.plugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.BatchOptionResult;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.ProcessNotExistReasonEnum;
import kd.bos.workflow.devopos.ReasonPayload;
import kd.bos.workflow.devops.enums.ReAddressType;
import kd.bos.workflow.devops.router.ProcessNotExistRouter;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.devops.vo.AddressProcedureVo;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
import kd.bos.workflow.engine.pojo.AddressParam;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.PermissionReqBuilder;

/**
 * description: 无匹配流程列表插件；
 */
public class ProcessNotExistListHyperLinkPlugin extends AbstractListPlugin {


    /**
     * 上次重试操作时间的页面缓存键
     */
    public static final String RETRY_CODE = "RETRY_CODE";

    /**
     * 两次重试操作的间隔（毫秒）
     */
    public static final long RETRY_TIME_LIMIT = 1000;

    /**
     * 最多选择条数
     */
    public static final int MAX_SIZE = 100;
    /**
     * Action id given to the designate screen; closedCallBack matches it to know when to refresh
     * the list.
     */
    public static final String DESIGNED = "DESIGNED";

    /**
     * Performs all navigation; it must be bound to this plugin in initialize before any handler
     * calls it.
     */
    public final ProcessNotExistRouter router = ProcessNotExistRouter.get();

    /**
     * Its view is set in initialize, so it holds no view until then.
     */
    public final StandardTips standardTips = new StandardTips();

    /**
     * Binds the router and tip helper to this plugin and its view; every later handler relies on
     * this.
     */
    @Override
    public void initialize() {
        router.setPlugin(this);
        standardTips.setView(this.getView());
    }

    @Override
    public void setFilter(SetFilterEvent e) {
    }

    /**
     * 处理列表-错误原因
     */
    @Override
    public void packageData(PackageDataEvent e) {
        // packageData runs per column and row, so the column key decides which rewrite applies.
        ColumnDesc source = (ColumnDesc) e.getSource();
        String key = source.getKey();
        // The stored reason code is compared with each enum reason and replaced by localized text;
        // an unmatched code is shown unchanged.
        if ("errorreason".equals(key)) {
            if (ProcessNotExistReasonEnum.ERROR_ADDRESS.getReason().equals(e.getFormatValue())) {
                String tips = ResManager.loadKDString("寻址异常", "ProcessNotExist_2", "bos-wf-devops");
                e.setFormatValue(tips);
            } else if (ProcessNotExistReasonEnum.NOT_FIND.getReason().equals(e.getFormatValue())) {
                String tips = ResManager.loadKDString("无匹配的流程", "ProcessNotExist_3", "bos-wf-devops");
                e.setFormatValue(tips);
            } else if (ProcessNotExistReasonEnum.CONFLICT.getReason().equals(e.getFormatValue())) {
                // For a conflict, the row's reasonpayload JSON holds the ids of the process
                // definitions that all matched.
                String reasonPayload = e.getRowData().getString("reasonpayload");
                ReasonPayload<List<Long>> payload;
                try {
                    payload = new ObjectMapper().readValue(reasonPayload, new TypeReference<ReasonPayload<List<Long>>>() {
                    });
                } catch (Exception exception) {
                    // A malformed payload falls back to an empty ReasonPayload, so the row still
                    // renders instead of failing the list.
                    payload = new ReasonPayload();
                }
                List<Long> processDefinitions = payload.getData();
                String tips = ResManager.loadKDString("找到%s条满足条件的流程", "ProcessNotExist_4", "bos-wf-devops");
                // A null data list counts as 0. Example: data [101, 102] gives size 2, so the tip
                // reads "找到2条满足条件的流程".
                String format = String.format(tips, Optional.ofNullable(processDefinitions).map(List::size).orElseGet(() -> 0));
                e.setFormatValue(format);
            }
        }
        // A non-zero log id becomes the "详情" link text; zero keeps the original value, so the cell
        // offers no link.
        if ("alarmmsgsendlogid".equals(key)) {
            long msgLogId = e.getRowData().getLong("alarmmsgsendlogid");
            if (msgLogId != 0) {
                String tips = ResManager.loadKDString("详情", "ProcessNotExist_5", "bos-wf-devops");
                e.setFormatValue(tips);
            }
        }
    }

    /**
     * Runs before the retry or designate operation and cancels it when the selection is empty,
     * stale or too large; only Donothing operations are inspected.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing) source;
            String operateKey = donothing.getOperateKey();
            switch (operateKey) {
                case "retry":
                case "designated":
                    ListSelectedRowCollection selectedRows = this.getSelectedRows();
                    if (selectedRows == null || selectedRows.isEmpty()) {
                        args.setCancel(true);
                        return;
                    }
                    List<Long> fids = new ArrayList<>(selectedRows.size());
                    for (ListSelectedRow row : selectedRows) {
                        fids.add((Long) row.getPrimaryKeyValue());
                    }
                    // Re-reads the selected ids from wf_notinprocess to confirm the rows still
                    // exist, since the list can be out of date.
                    QFilter idFilter = new QFilter("id", "in", fids);
                    DynamicObjectCollection queryData = QueryServiceHelper.query("wf_notinprocess", "id", new QFilter[]{idFilter});
                    // Any deleted row makes the counts differ. Example: 5 selected, 4 found, so
                    // the operation is cancelled and a refresh is asked for.
                    if (selectedRows.size() != queryData.size()) {
                        String tips = ResManager.loadKDString("数据已不存在，请刷新页面。", "ProcessNotExistListHyperLinkPlugin_14", "bos-wf-devops");
                        this.getView().showTipNotification(tips);
                        args.setCancel(true);
                        return;
                    }
                    // Checked after the existence query; for example, 101 selected rows exceeds
                    // MAX_SIZE of 100 and is refused.
                    if (selectedRows.size() > MAX_SIZE) {
                        String tips = ResManager.loadKDString("最多选择%s条。", "ProcessNotExistListHyperLinkPlugin_1", "bos-wf-devops");
                        String format = String.format(tips, MAX_SIZE);
                        this.getView().showTipNotification(format);
                        args.setCancel(true);
                        return;
                    }
                // Both operation keys fall through to here once validation passes, so the
                // operation goes ahead.
                default:
                    // do nothing
            }
        }
    }


    /**
     * Routes a hyperlink click by field: the bill number opens the bill, the error reason opens a
     * reason-specific view, and the alarm log id opens the message send log.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink handling so only the router's navigation takes place.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        Long id = (Long) billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        // The clicked row's id is used to load the full record, since the list row alone lacks
        // fields such as the payload and business key.
        ProcessNotExistPoJo entity = this.devopsService().findProcessNotExistById(id);
        if ("billno".equals(args.getFieldName())) {
            router.showBillForm(entity);
        } else if ("errorreason".equals(args.getFieldName())) {
            if (ProcessNotExistReasonEnum.NOT_FIND == entity.getErrorReason()) {
                // 无匹配，显示寻址详情
                String entityNumber = entity.getEntityNumber();
                String businessKey = entity.getBusinessKey();
                // Address parse logs are found by entity number and business key, then mapped to
                // view objects for the address path display.
                List<RuntimeParseLogEntity> entities = this.runtimeService().findAddressParseLogByBusinessKey(entityNumber, businessKey);
                List<AddressProcedureVo> vos = entities.stream().map(AddressProcedureVo::fromEntity).collect(Collectors.toList());
                DynamicObject businessModel = WfUtils.findBusinessObject(businessKey, entityNumber);
                // The bill number is read from the business object itself so the address path view
                // can name the bill.
                String billNo = TaskBehaviorUtil.getTaskBillNo(entityNumber, businessModel);
                router.showAddressPath(entityNumber, billNo, vos);
            } else if (ProcessNotExistReasonEnum.ERROR_ADDRESS == entity.getErrorReason()) {
                // 寻址异常，进入寻址异常详情表单
                router.showErrorAddressForm(entity);
            } else if (ProcessNotExistReasonEnum.CONFLICT == entity.getErrorReason()) {
                // 有多条流程满足条件，跳转流程定义界面
                ReasonPayload<?> payload = entity.getPayload();
                // The payload data is cast to a list of process definition ids, the same shape
                // packageData parses for the conflict count.
                List<Long> processDefinitions = (List<Long>) payload.getData();
                router.toProcessDefinitionList(processDefinitions);
            }
        } else if ("alarmmsgsendlogid".equals(args.getFieldName())) {
            // 显示消息发送日志
            router.toAlarmMsgSendLogList(entity.getAlarmMsgSendLogId());
        }
    }

    /**
     * "excepted" opens the exception entity only if the user has view permission on
     * wf_exceptedentity; "alarmrule" opens without a check.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "excepted":
                CheckPermissionReq req = PermissionReqBuilder.builder()
                        .common()
                        .setEntityNumber("wf_exceptedentity")
                        .view()
                        .build();
                PermResult permResult = PermissionServiceHelper.checkPermission(req);
                int code = permResult.getCode();
                // A non-zero result code means the permission was not granted, so a no-permission
                // tip naming entity and operation is shown instead.
                if (code != 0) {
                    String entityName = ResManager.loadKDString("例外", "ProcessNotExistListHyperLinkPlugin_7", "bos-wf-devops");
                    String permName = ResManager.loadKDString("查询", "ProcessNotExistListHyperLinkPlugin_10", "bos-wf-devops");
                    StandardTips.view(this.getView()).noPerm(entityName, permName);
                } else {
                    router.toExceptedEntity();
                }
                break;
            case "alarmrule":
                router.toAlarmRule();
                break;
            default:
                break;
        }
    }


    /**
     * Carries out the operations that beforeDoOperation let through, re-reading the current
     * selection through selectIds.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "retry": {
                List<Long> ids = selectIds();
                BatchOptionResult<String> result = retry(ids);
                // 需要提示
                if (StringUtils.isNotEmpty(result.getMsg())) {
                    this.getView().showTipNotification(result.getMsg());
                } else {
                    // 已重试，请稍后刷新界面。
                    String tips = ResManager.loadKDString("已重试，请稍后刷新界面。", "ProcessNotExistListHyperLinkPlugin_13", "bos-wf-devops");
                    this.getView().showSuccessNotification(tips);
                }
                break;
            }
            case "designated": {

                List<Long> ids = selectIds();
                // designated returns "" for a mixed or invalid selection, "0" when no entity
                // number is found, or the single shared entity number.
                String entityNumber = designated(ids);
                if (StringUtils.isEmpty(entityNumber)) {
                    String tips = ResManager.loadKDString("请选择同类型单据。", "ProcessNotExistListHyperLinkPlugin_12", "bos-wf-devops");
                    this.getView().showTipNotification(tips);
                } else if ("0".equals(entityNumber)) {
                    return;
                } else {
                    // DESIGNED is passed as the action id so closedCallBack refreshes the list
                    // when this screen closes.
                    router.toDesignedProcess(entityNumber, ids, DESIGNED);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies the same empty and MAX_SIZE limits as beforeDoOperation and returns an empty list
     * rather than null when they fail.
     */
    public List<Long> selectIds() {
        if (this.getSelectedRows() == null
                || this.getSelectedRows().isEmpty()
                || this.getSelectedRows().size() > MAX_SIZE) {
            return new ArrayList<>(0);
        }
        return this.getSelectedRows().stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
    }

    /**
     * Rejects the call when the throttle trips; otherwise records the time, loads the selected
     * records, turns each into an AddressParam and restarts them in one batch with the RETRY type.
     */
    private BatchOptionResult<String> retry(List<Long> ids) {
        BatchOptionResult<String> result = new BatchOptionResult<>();
        if (tooFrequently()) {
            return result.setMsg(ResManager.loadKDString("操作过于频繁，请稍后重试。","ProcessNotExistListHyperLinkPlugin_5","bos-wf-devops"));
        }
        // The time is stored before the service call, so the interval starts even if the restart
        // fails.
        putRetryTime();
        List<ProcessNotExistPoJo> processNotExistByIds = this.devopsService().findProcessNotExistByIds(ids);
        List<AddressParam> addressParams = processNotExistByIds.stream().map(AddressParam::from).collect(Collectors.toList());
        return this.devopsService().batchRestartProcess(addressParams, ReAddressType.RETRY);
    }


    /**
     * Only a close carrying the DESIGNED action id refreshes billlistap; other closes are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        if (DESIGNED.equals(actionId)) {
            // 重新加载listView
            BillList list = this.getControl("billlistap");
            list.refresh();
        }
    }

    /**
     * Collapses the selected records to the one entity number they share, because a process can be
     * designated for only one bill type at a time.
     */
    public String designated(List<Long> ids) {
        if (ids == null
                || ids.isEmpty()
                || ids.size() > MAX_SIZE) {
            return "";
        }
        Set<String> entityNumbers = this.devopsService().findProcessNotExistEntityNumberById(ids);
        // No entity number for the ids yields the "0" marker, which afterDoOperation handles
        // without a tip.
        if (entityNumbers.size() == 0) {
            return "0";
        }
        // More than one entity number means mixed bill types. Example: two bills of one type give
        // a set of size 1 and succeed; one bill of each of two types gives size 2 and returns "".
        if (entityNumbers.size() > 1) {
            return "";
        }
        return new ArrayList<>(entityNumbers).get(0);
    }

    /**
     * Reads the last retry time from the page cache; with nothing cached it stores the current
     * time and allows the retry.
     */
    public boolean tooFrequently() {
        String cachedRetryTime = this.getPageCache().get(RETRY_CODE);
        if (StringUtils.isEmpty(cachedRetryTime)) {
            // The first retry on a page is always allowed; retry then stores the time again.
            putRetryTime();
            return false;
        } else {
            long lastRetryTime = Long.parseLong(cachedRetryTime);
            // A retry counts as too frequent only if less than RETRY_TIME_LIMIT ms have passed
            // since the stored time. Example: stored 10000, now 10600 gives 600 < 1000, so it is
            // rejected; at 11000 the gap is exactly 1000, so it is allowed.
            return System.currentTimeMillis() - lastRetryTime < RETRY_TIME_LIMIT;
        }
    }


    /**
     * Stores the current time as a decimal millisecond string, the form tooFrequently parses back
     * with Long.parseLong.
     */
    public long putRetryTime() {
        long now = System.currentTimeMillis();
        this.getPageCache().put(RETRY_CODE, now + "");
        return now;
    }

    private String getPermissionAppId() {
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }

    /**
     * Looks up WorkflowService from ServiceFactory on every call, not caching it.
     */
    public RuntimeService runtimeService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRuntimeService();
    }

    public RepositoryService repositoryService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

    /**
     * Description:获取流程业务监控服务
     *
     * @return 流程业务监控服务
     */
    public WFDevopsService getWorkflowDevopsService() {
        return DevopsUtils.getWorkflowDevopsService();
    }

    /**
     * Description: 获取流程业务监控服务
     */
    public WFDevopsService devopsService() {
        return DevopsUtils.getWorkflowDevopsService();

    }
}
