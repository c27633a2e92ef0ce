/*
 * Backs a list of alarm rules that serves two callers: workflow alarms, and event alarms opened
 * through the "evt_alarmrulesetting" bill form. The bill form id from the show parameter decides,
 * on every call, which application code filters the rows, which send-log list opens, and whether
 * success toasts appear. After a successful enable, disable or delete, the first selected row's
 * primary key drives the follow-up work. Enabling saves the flag and then checks the rule's
 * receivers against bos_user, warning about disabled users. Disabling or deleting abandons the
 * send logs tied to the rule.
 */
package kd.bos.workflow.devops.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfUtils;

public class AlarmRuleSettingListPlugin extends AbstractListPlugin {

    /**
     * Used only by doValidate, which logs a failure here and returns null instead of throwing.
     */
    private Log logger = LogFactory.getLog(AlarmRuleSettingListPlugin.class);

    /**
     * These three keys must match the operation keys that afterDoOperation switches on; any other
     * key falls to the default branch and does nothing.
     */
    private final static String DISABLE = "disable";
    private final static String ENABLE = "enable";
    private final static String DELETE = "delete";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        String fieldName = args.getFieldName();

        // The row key is cast straight to Long, so the list's primary key must be a long id.
        Long pk = (Long)event.getCurrentRow().getPrimaryKeyValue();

        if ("sendlog".equals(fieldName)){
            showAlarmMsgSendLog(pk);
            // Cancelling stops the default hyperlink handling from opening the rule itself once
            // the log list is shown.
            args.setCancel(true);
        }

        super.billListHyperLinkClick(args);
    }

    /**
     * 显示日志详情
     * @param pk
     */
    private void showAlarmMsgSendLog(Long pk) {

        ListShowParameter parameter = new ListShowParameter();

        // Event alarm rules have their own send-log form; every other bill form id opens the
        // workflow log list.
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();

        if("evt_alarmrulesetting".equals(billFormId)){
            parameter.setBillFormId("evt_alarmmessagesendlog");
        }else {
            parameter.setBillFormId("wf_alarmmsgsendlog");
        }
        parameter.setFormId("bos_list");
        // The opened list gets the rule id as the custom parameter "alarmRuleId".
        parameter.setCustomParam("alarmRuleId", pk);
        parameter.setCaption(ResManager.loadKDString("报警消息发送日志", "AlarmRuleSettingListPlugin_2", "bos-wf-devops"));

        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        this.getView().showForm(parameter);

    }


    @Override
    public void itemClick(ItemClickEvent evt) {



        // Adds nothing of its own and passes every click to the base class.
        super.itemClick(evt);
    }

    /**
     * 启用/禁用/删除操作
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // A missing or failed operation result skips all follow-up, so flags, send logs and op
        // logs stay as the operation left them.
        if (afterDoOperationEventArgs.getOperationResult() == null
                || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        ListSelectedRowCollection rows;
        Long pk;
        switch (operateKey) {
            //禁用
            case DISABLE:
                rows = ((ListView)this.getView()).getSelectedRows();
                // Only the first selected row is handled, so a multi-row disable changes one rule
                // here.
                pk = (Long)rows.get(0).getPrimaryKeyValue();
                setEnable(pk, false);
                // Abandons the send logs tied to the rule after the flag is saved.
                DevopsUtils.getWorkflowDevopsService().abandSendLogEntityByAlarmRuleId(pk);
                this.refresh();
                //事件报警不显示成功提示
                if(!"evt_alarmrulesetting".equals(billFormId)){
                    this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功", "AlarmRuleSettingListPlugin_3", "bos-wf-devops"));
                }
                // The op log is always written under "wf_alarmrule", even when the event form is
                // open.
                WfUtils.addOpLog("wf_alarmrule", DISABLE, ResManager.getLocaleString("禁用", "AlarmRuleSettingListPlugin_5", "bos-wf-devops").getLocaleValue_zh_CN(), new MultiLangEnumBridge("禁用成功", "AlarmRuleSettingListPlugin_3", "bos-wf-devops"));
                break;
            //启用
            case ENABLE:
                rows = ((ListView)this.getView()).getSelectedRows();
                pk = (Long)rows.get(0).getPrimaryKeyValue();
                setEnable(pk, true);
                // The list refreshes before validation, so the new enabled state shows even when a
                // warning follows.
                this.refresh();
                List<String> details = doValidate(pk);
                // With exactly one disabled receiver, doValidate returns only "name（number）",
                // which drops into this template. A null (query failure) or empty list falls to
                // the success branch.
                if (details != null && details.size() == 1) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("人员明细“%s”已禁用，启用后当前设置可能未生效，请谨慎操作。", "AlarmRuleSettingListPlugin_7", "bos-wf-devops"),details.get(0)));
                } else if (details != null && details.size() > 1) {
                    String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。", "WorkflowDelegateSettingListPlugin_28", "bos-wf-formplugin");
                    StringBuilder tail = new StringBuilder();
                    for (String detail : details) {
                        tail.append(detail);
                    }
                    // Each detail ends with "\r\n"; turning it into "</br>" puts each disabled
                    // user on its own line in the batch message.
                    StandardTips.view(this.getView()).batchOptionMsg(title, tail.toString().replaceAll("\r\n","</br>"));
                }else {
                    //事件报警不显示成功提示
                    if (!"evt_alarmrulesetting".equals(billFormId)){
                        this.getView().showSuccessNotification(ResManager.loadKDString("启用成功", "AlarmRuleSettingListPlugin_4", "bos-wf-devops"));
                    }
                }
                WfUtils.addOpLog("wf_alarmrule", ENABLE, ResManager.getLocaleString("启用", "AlarmRuleSettingListPlugin_6", "bos-wf-devops").getLocaleValue_zh_CN(), new MultiLangEnumBridge("启用成功", "AlarmRuleSettingListPlugin_4", "bos-wf-devops"));

                break;
            case DELETE:
                rows = ((ListView)this.getView()).getSelectedRows();
                pk = (Long)rows.get(0).getPrimaryKeyValue();
                DevopsUtils.getWorkflowDevopsService().abandSendLogEntityByAlarmRuleId(pk);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the receivers of the rule that are switched off in bos_user, one formatted sentence
     * each. It gives an empty list when the rule names no user ids, and null when any step throws,
     * such as a missing rule row or an id that is not a number.
     */
    private List<String> doValidate(Long pk) {

        QFilter idFilter = new QFilter("id", "=", pk);
        QFilter[] filters = {idFilter};
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("wf_alarmrule", "receiver_real", filters);
        try {
            String receiverValue = dynamicObject.getString("receiver_real");
            List<String> details = new ArrayList<>(10);
            // Receivers are stored as JSON. Only a value that contains "userids" is parsed, and
            // that key holds a comma-separated id string.
            if (StringUtils.isNotBlank(receiverValue) && receiverValue.contains("userids")) {
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(receiverValue, Map.class);
                String userIds = (String) map.get("userids");
                String[] ids = userIds.split(",");
                if (ids == null || ids.length <= 0) {
                    return details;
                }
                Set<Long> userIdsSet = new HashSet<Long>(ids.length);
                for (String id : ids) {
                    // A blank or non-numeric segment throws NumberFormatException, and the catch
                    // turns it into null.
                    userIdsSet.add(Long.parseLong(id));
                }

                QFilter userIdFilter = new QFilter("id", "in", userIdsSet);
                QFilter[] userFilters = {userIdFilter};
                String userStr = "";
                DynamicObjectCollection userInfos = QueryServiceHelper.query("bos_user", "id,enable,name,number,isforbidden", userFilters);

                if (userInfos != null && userInfos.size() > 0) {
                    for (DynamicObject userInfo : userInfos) {
                        boolean enable = userInfo.getBoolean("enable");
                        boolean forbidden = userInfo.getBoolean("isforbidden");
                        // A user counts as a problem if it is not enabled or is forbidden; either
                        // flag is enough.
                        if (!enable || forbidden) {
                            // userStr holds the last problem user found, so it is the only one
                            // when exactly one is found.
                            userStr = userInfo.getString("name") + "（" + userInfo.get("number") + "）";
                            details.add(String.format(ResManager.loadKDString("接收人“%s”使用状态已禁用或用户状态已禁用；\r\n", "AlarmRuleSettingPlugin_2", "bos-wf-devops"), userStr));
                        }
                    }
                }
                // Example: userids "101,102" where only 102 is forbidden gives one detail, so the
                // list returned is just ["name（number）"] and not the full sentence.
                if (details.size() == 1) {
                    List<String> onlyDetails = new ArrayList<>(1);
                    onlyDetails.add(userStr);
                    return onlyDetails;
                }
                return details;
            }
            return details;
        } catch (Exception e) {
            logger.error("AlarmRuleSettingListPlugin doValidate error", e);
            return null;
        }
    }


    /**
     * Loads the whole rule and saves it with SaveServiceHelper.update, so only an existing pk
     * works; a missing row would leave obj null.
     */
    private void setEnable(Long pk, Boolean isEnable){
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(pk, "wf_alarmrule");
        obj.set("enable", isEnable);
        SaveServiceHelper.update(obj);
    }

    private void refresh(){
        IListView listView = (IListView)this.getView();
        // Selection is cleared first so the old selection is not kept across the reload.
        listView.clearSelection();
        listView.refresh();
    }

    /**
     * 格式化发送日志列和次数列的显示值
     * @param e
     */
    @Override
    public void packageData(PackageDataEvent e) {
        ColumnDesc source = (ColumnDesc)e.getSource();
        String key = source.getKey();
        // The send-log column always shows a fixed localized "details" label, which
        // billListHyperLinkClick makes clickable.
        if (key.equals("sendlog")){
            e.setFormatValue(ResManager.loadKDString("详情", "AlarmRuleSettingListPlugin_0", "bos-wf-devops"));
        }else if(key.equals("times")){
            // The times value comes as an array. Example: ["-1"] is shown as the localized
            // "unlimited" text, while ["3"] stays 3.
            Object[] arr = (Object[]) e.getFormatValue();
            arr[0] = "-1".equals(arr[0]) ? ResManager.loadKDString("不限", "AlarmRuleSettingListPlugin_1", "bos-wf-devops") : arr[0];
            e.setFormatValue(arr);
        }
        super.packageData(e);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The application filter is added after the base filters, so it narrows whatever the user
        // chose.
        setDefaultFilter(e);
    }

    /**
     * 设置默认查询条件
     * @param e
     */
    protected void setDefaultFilter(SetFilterEvent e) {

        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        if("evt_alarmrulesetting".equals(billFormId)){
            // "bec" rows belong to the event alarm form and "wf" rows to the workflow one, so each
            // form lists only its own rules.
            e.getQFilters().add(new QFilter("appnumber", "=", "bec"));
        }else {
            e.getQFilters().add(new QFilter("appnumber", "=", "wf"));
        }
    }
}
