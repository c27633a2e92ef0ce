// Stand-in for the workflow designer's process instance helpers: the permission app and the configuration form.
package kd.bos.workflow.design.util;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class ProcessInstancePluginUtil {

    /** The form that shows a process's configuration (a form id of this host). */
    public static final String CONFIGURATION_FORM = "wf_processconfiguration";

    private static final String WF_APP_ID = "a479ec06000000ac";

    private static final String BPM_APP_ID = "194JD185SVFC";

    /** The business-flow app when the view was opened from it (openappid "bpm"), else the workflow app. */
    public static String getPermissionAppId(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        if ("bpm".equals(parameter.getCustomParam("openappid"))) {
            return BPM_APP_ID;
        }
        return WF_APP_ID;
    }

    /** Shows the configuration of the process instance. */
    public static void showProcessConfiguration(IFormView view, long processInstanceId) {
        FormShowParameter parameter = configurationForm();
        parameter.setCustomParam("processInstanceId", processInstanceId);
        view.showForm(parameter);
    }

    /** Shows the configuration of the scheme of the process definition, for modifying. */
    public static void openModifyForm(long processDefinitionId, long schemeId, String entityNumber, IFormView view) {
        FormShowParameter parameter = configurationForm();
        parameter.setCustomParam("processDefinitionId", processDefinitionId);
        parameter.setCustomParam("schemeId", schemeId);
        if (StringUtils.isNotEmpty(entityNumber)) {
            parameter.setCustomParam("entityNumber", entityNumber);
        }
        view.showForm(parameter);
    }

    private static FormShowParameter configurationForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(CONFIGURATION_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
