// Stand-in for the host platform's operation option: named variables an operation carries.
package kd.bos.dataentity;

public class OperateOption {

    /**
     * Drops the variable, unlike the real option, which keeps it.
     */
    public void setVariableValue(String name, String value) {
    }
}
