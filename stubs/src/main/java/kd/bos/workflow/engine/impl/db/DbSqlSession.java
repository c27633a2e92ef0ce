// Stand-in for the workflow engine's SQL session: batch statements queued during a command, written when it ends.
package kd.bos.workflow.engine.impl.db;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DataStore;

public class DbSqlSession {

    private final List<BatchSQLInfo> batches = new ArrayList<>();

    public void addBatchSQLInfo(BatchSQLInfo info) {
        batches.add(info);
    }

    /** Writes the queued statements in order, each in chunks of its batch size. */
    public void flush() {
        for (BatchSQLInfo info : batches) {
            List<Object[]> params = info.getParams();
            int size = info.getBatchSize() > 0 ? info.getBatchSize() : Math.max(params.size(), 1);
            for (int from = 0; from < params.size(); from += size) {
                DataStore.executeBatch(info.getSql(), params.subList(from, Math.min(from + size, params.size())));
            }
        }
        batches.clear();
    }
}
