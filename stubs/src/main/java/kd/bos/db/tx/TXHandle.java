// Stand-in for the host platform's transaction handle.
package kd.bos.db.tx;

import kd.bos.db.DataStore;

public class TXHandle implements AutoCloseable {

    private final boolean own;

    private boolean rollback;

    private boolean closed;

    TXHandle(boolean own) {
        this.own = own;
    }

    public void commit() {
        rollback = false;
    }

    public void markRollback() {
        rollback = true;
    }

    /** Ends a transaction of its own: committed unless marked for rollback. */
    @Override
    public void close() {
        if (own && !closed) {
            closed = true;
            DataStore.end(!rollback);
        }
    }
}
