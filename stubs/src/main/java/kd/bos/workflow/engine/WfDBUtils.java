// Stand-in for the workflow engine's batch SQL helpers, over the one data store.
package kd.bos.workflow.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DataStore;

public class WfDBUtils {

    public static void executeBatch(String sql, List<Object[]> params, int batchCount) {
        for (int i = 0; i < params.size(); i += Math.max(batchCount, 1)) {
            DataStore.executeBatch(sql, params.subList(i, Math.min(params.size(), i + Math.max(batchCount, 1))));
        }
    }

    /** Runs the SQL once per chunk of ids, its "in (?)" widened to the chunk. */
    public static void executeBatchDeleteByIn(String sql, List<Object> ids, int chunk, boolean dummy) {
        for (int i = 0; i < ids.size(); i += chunk) {
            List<Object> part = new ArrayList<>(ids.subList(i, Math.min(ids.size(), i + chunk)));
            DataStore.execute(sql.replace("(?)", "(" + String.join(",", Collections.nCopies(part.size(), "?")) + ")"),
                    part.toArray());
        }
    }
}
