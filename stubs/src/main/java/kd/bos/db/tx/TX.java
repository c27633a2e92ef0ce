// Stand-in for the host platform's transactions over the one data store.
package kd.bos.db.tx;

import kd.bos.db.DataStore;

public class TX {

    /** A transaction of its own, apart from the caller's. */
    public static TXHandle requiresNew() {
        DataStore.begin();
        return new TXHandle();
    }
}
