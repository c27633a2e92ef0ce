// Stand-in for the workflow engine's queued batch statement: one SQL, its rows of parameters, the batch size.
package kd.bos.workflow.engine.impl.db;

import java.util.List;

public class BatchSQLInfo {

    private final String sql;

    private final List<Object[]> params;

    private final int batchSize;

    public BatchSQLInfo(String sql, List<Object[]> params, int batchSize) {
        this.sql = sql;
        this.params = params;
        this.batchSize = batchSize;
    }

    public String getSql() {
        return sql;
    }

    public List<Object[]> getParams() {
        return params;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
