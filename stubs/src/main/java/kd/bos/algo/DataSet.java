// Stand-in for the host platform's query result set: the rows, read in full when the query runs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<Map<String, Object>> rows) {
        rows.forEach(row -> this.rows.add(new Row(row)));
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Each row's values by lower-case column name. */
    public List<Map<String, Object>> toMaps() {
        List<Map<String, Object>> maps = new ArrayList<>();
        rows.forEach(row -> maps.add(row.values()));
        return maps;
    }

    @Override
    public void close() {
        rows.clear();
    }
}
