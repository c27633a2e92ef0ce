// Stand-in for the host platform's SQL access, over the one data store.
package kd.bos.db;

import kd.bos.algo.DataSet;

public class DB {

    /**
     * Ignores algoKey and route; the real call queries the database the route picks.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(DataStore.select(sql, params));
    }
}
