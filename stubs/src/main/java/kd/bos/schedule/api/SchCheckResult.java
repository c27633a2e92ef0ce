// Stand-in for the host scheduler's check result (code 0: passed).
package kd.bos.schedule.api;

public class SchCheckResult {

    private final Integer code;

    public SchCheckResult(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
