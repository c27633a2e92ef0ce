// Stand-in for the host platform's form status.
package kd.bos.bill;

public enum OperationStatus {
    VIEW, EDIT
}
