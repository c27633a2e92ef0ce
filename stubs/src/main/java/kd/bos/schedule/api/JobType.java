// Stand-in for the host scheduler's job kinds.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
