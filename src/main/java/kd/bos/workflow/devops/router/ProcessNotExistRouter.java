/*
 * Opens the forms reachable from the list of bills with no process. The bill itself opens in a new
 * main tab, three dialogs open modally with their data passed as custom parameters, and several
 * lists open in the _submaintab_ tab through bos_list, optionally filtered. Every form is shown
 * through the view of the plugin passed to setPlugin, so that plugin must be set before any show
 * call.
 */
package kd.bos.workflow.devops.router;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devops.vo.AddressProcedureVo;

/**
 * The forms the list of bills with no process opens, each through the plugin's view.
 */
public class ProcessNotExistRouter {

    /**
     * Form ids of the three modal dialogs opened through modal().
     */
    public static final String FORM_ADDRESS_PATH = "wf_addresspath";

    public static final String FORM_ERROR_ADDRESS = "wf_erroraddress";

    public static final String FORM_DESIGNATED_PROCESS = "wf_designatedprocess";

    /**
     * Not set by get(); every show method dereferences it.
     */
    private AbstractListPlugin plugin;

    /**
     * Returns a new router on each call, so no plugin is shared between callers.
     */
    public static ProcessNotExistRouter get() {
        return new ProcessNotExistRouter();
    }

    public void setPlugin(AbstractListPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The bill itself.
     */
    public void showBillForm(ProcessNotExistPoJo poJo) {
        BillShowParameter parameter = new BillShowParameter();
        // The bill's entity number serves as the form id and its business key as the primary key.
        parameter.setFormId(poJo.getEntityNumber());
        parameter.setPkId(poJo.getBusinessKey());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        plugin.getView().showForm(parameter);
    }

    /**
     * The addressing steps of a bill that found no process.
     */
    public void showAddressPath(String entityNumber, String billNo, List<AddressProcedureVo> procedures) {
        FormShowParameter parameter = modal(FORM_ADDRESS_PATH);
        parameter.getCustomParams().put("entityNumber", entityNumber);
        parameter.getCustomParams().put("billNo", billNo);
        // The procedures are passed as a single JSON string, which the receiving form has to parse
        // back.
        parameter.getCustomParams().put("procedures", SerializationUtils.toJsonString(procedures));
        plugin.getView().showForm(parameter);
    }

    /**
     * The addressing error of a bill, as its reason payload tells it.
     */
    public void showErrorAddressForm(ProcessNotExistPoJo poJo) {
        FormShowParameter parameter = modal(FORM_ERROR_ADDRESS);
        parameter.getCustomParams().put("entityNumber", poJo.getEntityNumber());
        parameter.getCustomParams().put("billNo", poJo.getBillno());
        parameter.getCustomParams().put("reasonPayload", poJo.getReasonPayload());
        plugin.getView().showForm(parameter);
    }

    public void toProcessDefinitionList(List<Long> processDefinitionIds) {
        // An "in" filter limits the list to the given process definitions.
        showList("wf_processdefinition", new QFilter("id", "in", processDefinitionIds));
    }

    public void toAlarmMsgSendLogList(Long alarmMsgSendLogId) {
        showList("wf_alarmmsgsendlog", new QFilter("id", "=", alarmMsgSendLogId));
    }

    public void toExceptedEntity() {
        // No filter is given, so the whole list opens.
        showList("wf_exceptedentity", null);
    }

    public void toAlarmRule() {
        showList("wf_alarmrule", null);
    }

    /**
     * The form designating a process for the bills of one entity; closing it calls back with the id.
     */
    public void toDesignedProcess(String entityNumber, List<Long> ids, String callbackId) {
        FormShowParameter parameter = modal(FORM_DESIGNATED_PROCESS);
        parameter.getCustomParams().put("entityNumber", entityNumber);
        // The ids are passed as a JSON string, like the procedures in showAddressPath.
        parameter.getCustomParams().put("ids", SerializationUtils.toJsonString(ids));
        // When the dialog closes, the plugin receives a close callback under callbackId, which is
        // how the list gets the result.
        parameter.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        plugin.getView().showForm(parameter);
    }

    /**
     * Shared setup for the dialogs: sets the form id and the modal show type, and leaves the
     * custom parameters to the caller.
     */
    private FormShowParameter modal(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /**
     * Lists open in the generic bos_list form, with billFormId naming the listed entity; a null
     * filter skips the filter parameter entirely.
     */
    private void showList(String billFormId, QFilter filter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        if (filter != null) {
            ListFilterParameter filterParameter = new ListFilterParameter();
            filterParameter.setFilter(filter);
            parameter.setListFilterParameter(filterParameter);
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        plugin.getView().showForm(parameter);
    }
}
