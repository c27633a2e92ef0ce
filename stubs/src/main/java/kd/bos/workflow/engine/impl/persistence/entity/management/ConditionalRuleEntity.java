// Stand-in for the host workflow engine's condition rule: its rows and the expression built from them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

import java.util.ArrayList;
import java.util.List;

public class ConditionalRuleEntity {

    private List<ConditionalEntity> entryentity = new ArrayList<>();

    private String expression;

    public List<ConditionalEntity> getEntryentity() {
        return entryentity;
    }

    public void setEntryentity(List<ConditionalEntity> entryentity) {
        this.entryentity = entryentity;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
