// Stand-in for the host workflow engine's condition helper: the expression text of a rule's rows.
package kd.bos.workflow.engine.impl.util.condition;

import java.util.List;
import java.util.Map;

public final class ConditionalRuleHelper {

    /**
     * Each item gives "expression comparetype value"; from the second item on it is joined by its own
     * logaic ("and" when none), e.g. "amount > 100 or days >= 3".
     */
    public static String getConditionExpression(List<Map<String, Object>> items) {
        StringBuilder expression = new StringBuilder();
        for (Map<String, Object> item : items) {
            if (expression.length() > 0) {
                Object logic = item.get("logaic");
                expression.append(' ').append(logic == null ? "and" : logic).append(' ');
            }
            expression.append(item.get("expression")).append(' ').append(item.get("comparetype")).append(' ')
                    .append(item.get("value"));
        }
        return expression.toString();
    }
}
