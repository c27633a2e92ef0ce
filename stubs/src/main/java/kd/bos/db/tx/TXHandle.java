// Stand-in for the host platform's transaction handle.
package kd.bos.db.tx;

import kd.bos.db.DataStore;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void commit() {
    }

    public void markRollback() {
        rollback = true;
    }

    /** Ends the transaction: committed unless marked for rollback. */
    @Override
    public void close() {
        DataStore.end(!rollback);
    }
}
