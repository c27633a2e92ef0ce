// Stand-in for the host platform's show parameter of a bill: the record's key and the bill status.
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {

    /**
     * Ignores the status, unlike the real parameter, which keeps it.
     */
    public void setBillStatus(BillOperationStatus billStatus) {
    }
}
