// Stand-in for the host platform's ORM: entity rows in the one data store (entity x in t_x, property p in fp).
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class ORM {

    private final OrmHint hint = new OrmHint();

    public static ORM create() {
        return new ORM();
    }

    public OrmHint hint() {
        return hint;
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, 0);
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return query(entity, fields, filters, orderBy, 0);
    }

    /** Rows keyed by the requested property names; a limit of 0 or less reads all. */
    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int limit) {
        return query(entity, fields, filters, orderBy, limit, 0);
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int limit,
            int start) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : select(entity, fields, filters, orderBy, limit, start)) {
            result.add(DynamicObject.of(entity, row));
        }
        return result;
    }

    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy,
            int limit) {
        return new DataSet(select(entity, fields, filters, orderBy, limit, 0));
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        ds.toMaps().forEach(row -> result.add(DynamicObject.of(null, row)));
        return result;
    }

    public void insert(DynamicObject obj) {
        String table = DataStore.tableOf(entityOf(obj));
        if (obj.getPkValue() == null || obj.getLong("id") == 0L) {
            obj.setPkValue(ID.genLongId());
        }
        Map<String, Object> values = columnValues(table, obj);
        DataStore.execute("insert into " + table + " (" + String.join(",", values.keySet()) + ") values ("
                + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
    }

    public void insert(List<DynamicObject> objs) {
        objs.forEach(this::insert);
    }

    public void update(DynamicObject obj) {
        String table = DataStore.tableOf(entityOf(obj));
        Map<String, Object> values = columnValues(table, obj);
        Object pk = values.remove("fid");
        List<String> sets = new ArrayList<>();
        values.keySet().forEach(column -> sets.add(column + "=?"));
        List<Object> params = new ArrayList<>(values.values());
        params.add(pk);
        if (!sets.isEmpty()) {
            DataStore.execute("update " + table + " set " + String.join(",", sets) + " where fid=?", params.toArray());
        }
    }

    public void update(List<DynamicObject> objs) {
        objs.forEach(this::update);
    }

    public int delete(String entity, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        String where = QFilter.toSql(filters, params);
        return DataStore.execute("delete from " + DataStore.tableOf(entity) + " where " + where, params.toArray());
    }

    /** Whether a row of the entity has that id. */
    public boolean exists(String entity, Object pk) {
        return !select(entity, "id", new QFilter[] {new QFilter("id", "=", pk)}, null, 1, 0).isEmpty();
    }

    private List<Map<String, Object>> select(String entity, String fields, QFilter[] filters, String orderBy,
            int limit, int start) {
        String table = DataStore.tableOf(entity);
        Map<String, Integer> columns = DataStore.columns(table);
        List<String> names = new ArrayList<>();
        if (fields == null || fields.isBlank() || "*".equals(fields.trim())) {
            columns.keySet().forEach(c -> names.add(DataStore.propertyOf(c)));
        } else {
            Arrays.stream(fields.split(",")).map(String::trim).filter(f -> !f.isEmpty()).forEach(names::add);
        }
        List<String> selected = new ArrayList<>();
        for (String name : names) {
            String column = DataStore.columnOf(name);
            if (columns.containsKey(column) && !selected.contains(column)) {
                selected.add(column);
            }
        }
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select ")
                .append(selected.isEmpty() ? "fid" : String.join(",", selected))
                .append(" from ").append(table).append(" where ").append(QFilter.toSql(filters, params));
        if (orderBy != null && !orderBy.isBlank()) {
            List<String> orders = new ArrayList<>();
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                orders.add(DataStore.columnOf(parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
            }
            sql.append(" order by ").append(String.join(",", orders));
        }
        if (limit > 0) {
            sql.append(" limit ").append(limit).append(" offset ").append(Math.max(start, 0));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : DataStore.select(sql.toString(), params.toArray())) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String name : names) {
                values.put(name, row.get(DataStore.columnOf(name)));
            }
            result.add(values);
        }
        return result;
    }

    private static String entityOf(DynamicObject obj) {
        return obj.getDataEntityType().getName();
    }

    /** The object's values for the columns its table has, in store form. */
    private static Map<String, Object> columnValues(String table, DynamicObject obj) {
        Map<String, Integer> columns = DataStore.columns(table);
        Map<String, Object> values = new LinkedHashMap<>();
        obj.getValues().forEach((name, value) -> {
            String column = DataStore.columnOf(name);
            if (columns.containsKey(column)) {
                values.put(column.toLowerCase(Locale.ROOT), DataStore.toColumnValue(value));
            }
        });
        return values;
    }
}
