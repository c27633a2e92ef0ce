/*
 * Carries an alarm rule's receiver settings as plain bean properties with no checks: the user ids
 * as one text value and two Boolean flags.
 */
package kd.bos.workflow.devops.pojo;

/**
 * The receivers of an alarm rule, kept as JSON in the rule's receiver_real: the chosen users as a
 * comma list, and whether the workflow admin group and the bill's submitter also receive it.
 */
public class AlarmReceiver {

    private String userids;

    /**
     * Boxed, so an unset flag is null rather than false; callers must check for null before
     * unboxing.
     */
    private Boolean wfadmin;

    private Boolean initiator;

    public String getUserids() {
        return userids;
    }

    public void setUserIds(String userIds) {
        this.userids = userIds;
    }

    public Boolean getWfadmin() {
        return wfadmin;
    }

    public void setWfadmin(Boolean wfadmin) {
        this.wfadmin = wfadmin;
    }

    public Boolean getInitiator() {
        return initiator;
    }

    public void setInitiator(Boolean initiator) {
        this.initiator = initiator;
    }
}
