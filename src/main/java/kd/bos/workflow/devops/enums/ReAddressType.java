/*
 * Names the two reasons a no-process bill is addressed again. Each one returns its own localized
 * operation name, loaded from the bos-wf-devops bundle by resource key.
 */
package kd.bos.workflow.devops.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Why a bill that entered no process is addressed again; each names its operation log.
 */
public enum ReAddressType {

    /** retried from the list of bills with no process */
    RETRY {
        @Override
        public String opName() {
            return ResManager.loadKDString("重试", "ReAddressType_0", "bos-wf-devops");
        }
    },

    /** asked by the engine to make the process instance of one bill */
    MAKE_PROCESS_INST {
        @Override
        public String opName() {
            return ResManager.loadKDString("生成流程实例", "ReAddressType_1", "bos-wf-devops");
        }
    };

    /**
     * Every constant must implement this, as each constant body does.
     */
    public abstract String opName();
}
