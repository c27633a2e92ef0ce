// Stand-in for the host workflow engine's participant row of a user task.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ParticipantModelEntityImpl {

    /** The kind of participant, e.g. "role" or "person". */
    private String type;

    private Long roleId;

    /** The text shown for the participant (for a role, its name). */
    private String value;

    private String businessOrgField;

    private ParticipantModelEntityImpl() {
    }

    public ParticipantModelEntityImpl(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBusinessOrgField(String businessOrgField) {
        this.businessOrgField = businessOrgField;
    }
}
