// Stand-in for the workflow engine's task helpers: the bill number of a business object.
package kd.bos.workflow.engine.impl.bpmn.behavior;

import kd.bos.dataentity.entity.DynamicObject;

public class TaskBehaviorUtil {

    /** The bill's "billno", or its "number" for base data; null without a bill. */
    public static String getTaskBillNo(String entityNumber, DynamicObject businessModel) {
        if (businessModel == null) {
            return null;
        }
        return businessModel.containsProperty("billno") ? businessModel.getString("billno")
                : businessModel.getString("number");
    }
}
