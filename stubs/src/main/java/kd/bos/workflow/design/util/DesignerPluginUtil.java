// Stand-in for the workflow designer's plugin helpers.
package kd.bos.workflow.design.util;

import kd.bos.form.IFormView;

public class DesignerPluginUtil {

    /** Whether the workflow service is deployed; in this host it always is. */
    public static boolean checkWorkflowInService(IFormView view) {
        return true;
    }
}
