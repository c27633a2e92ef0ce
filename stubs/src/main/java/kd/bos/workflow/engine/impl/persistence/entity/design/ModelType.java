// Stand-in for the host workflow engine's kinds of process model.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public enum ModelType {
    AuditFlow, BizFlow
}
