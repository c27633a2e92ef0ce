// Stand-in for the host permission check result (code 0: granted).
package kd.bos.permission.model;

public class PermResult {

    private final int code;

    public PermResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
