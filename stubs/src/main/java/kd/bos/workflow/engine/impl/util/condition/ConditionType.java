// Stand-in for the workflow engine's kinds of condition parsing, each in the domain (process or scheme) it belongs to.
package kd.bos.workflow.engine.impl.util.condition;

import kd.bos.dataentity.resource.ResManager;

public enum ConditionType {

    START_CONDITION("流程启动条件", "ConditionType_0", Domain.PROCESS),
    SEQUENCE_FLOW("分支条件", "ConditionType_1", Domain.PROCESS),
    PARTICIPANT("参与人条件", "ConditionType_2", Domain.PROCESS),
    DYNAMIC_SCHEME("动态方案条件", "ConditionType_3", Domain.SCHEMA),
    OTHERS("其他", "ConditionType_4", Domain.OTHERS);

    /** Where a condition of that kind is configured. */
    public enum Domain {
        PROCESS, SCHEMA, OTHERS
    }

    private final String desc;

    private final String resKey;

    private final Domain domain;

    ConditionType(String desc, String resKey, Domain domain) {
        this.desc = desc;
        this.resKey = resKey;
        this.domain = domain;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "bos-wf-engine");
    }

    public Domain getDomain() {
        return domain;
    }

    /** The kind of that name; an unknown name gives OTHERS. */
    public static ConditionType valueOf(String name, boolean strict) {
        for (ConditionType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return OTHERS;
    }
}
