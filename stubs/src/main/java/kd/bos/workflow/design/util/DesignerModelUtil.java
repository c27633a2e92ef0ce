// Stand-in for the host workflow designer's model utilities: a model read from its JSON, the scheme pages opened.
package kd.bos.workflow.design.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BpmnModel;

public final class DesignerModelUtil {

    public static BpmnModel getBpmnModel(String json) {
        return BpmnJsonConverter.fromJson(json);
    }

    /** Shows the business-flow dynamic scheme page of the process definition; gives its page id. */
    public static String openBizFlowDynamicConfigScheme(IFormView view, Long procDefId) {
        return openScheme(view, "bpm_dynamicconfigscheme", procDefId);
    }

    /** Shows the audit-flow dynamic scheme page of the process definition; gives its page id. */
    public static String openAuditFlowDynamicConfigScheme(IFormView view, Long procDefId) {
        return openScheme(view, "wf_dynamicconfigscheme", procDefId);
    }

    private static String openScheme(IFormView view, String formId, Long procDefId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParam("procDefId", procDefId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
        return param.getPageId();
    }
}
