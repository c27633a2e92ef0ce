/*
 * Maps each not-entered reason to the lower-case text it is stored and alarmed under, and back
 * again.
 */
package kd.bos.workflow.devopos;

/**
 * Why a submitted bill entered no process. Each reason is also the alarm scene of its alarm rule.
 */
public enum ProcessNotExistReasonEnum {

    ERROR_ADDRESS("erroraddress"),

    NOT_FIND("notfind"),

    CONFLICT("conflict");

    private final String reason;

    ProcessNotExistReasonEnum(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    /**
     * The reason stored as text, or null for an unknown text.
     */
    public static ProcessNotExistReasonEnum fromReason(String reason) {
        for (ProcessNotExistReasonEnum value : values()) {
            // Matching is exact and case-sensitive, and null never matches. For example "conflict"
            // gives CONFLICT, but "Conflict" or null gives null, so callers must handle a null
            // result.
            if (value.reason.equals(reason)) {
                return value;
            }
        }
        return null;
    }
}
