// Stand-in for the host platform's database layer: the one H2 in-memory data store behind every data stand-in.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Opened on first use: runs db/host.sql, then db/devops.sql. Entity x lives in table t_x, property p in
 * column fp (id in fid). Booleans are kept as '1'/'0', localized text as JSON text.
 */
public final class DataStore {

    private static final String URL = "jdbc:h2:mem:devops;DB_CLOSE_DELAY=-1";

    private static final Map<String, String> TABLES = Map.of("wf_processdefinition", "t_wf_procdef");

    private static final List<Runnable> RESET_HOOKS = new CopyOnWriteArrayList<>();

    private static final ThreadLocal<Deque<Connection>> TRANSACTIONS = ThreadLocal.withInitial(ArrayDeque::new);

    private static final Map<String, Map<String, Integer>> COLUMNS = new HashMap<>();

    private static Connection shared;

    /** The thread's current transaction, else the shared auto-commit connection. */
    public static synchronized Connection connection() {
        Connection tx = TRANSACTIONS.get().peek();
        if (tx != null) {
            return tx;
        }
        if (shared == null) {
            shared = open();
            runScripts();
        }
        return shared;
    }

    public static synchronized void reset() {
        TRANSACTIONS.get().clear();
        COLUMNS.clear();
        execute("DROP ALL OBJECTS");
        runScripts();
        RESET_HOOKS.forEach(Runnable::run);
    }

    public static void onReset(Runnable hook) {
        RESET_HOOKS.add(hook);
    }

    /** Begins a transaction of its own on a new connection; the calling thread uses it until it ends. */
    public static void begin() {
        connection();
        Connection con = open();
        try {
            con.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        TRANSACTIONS.get().push(con);
    }

    /** Ends the thread's innermost transaction. */
    public static void end(boolean commit) {
        Connection con = TRANSACTIONS.get().pop();
        try (con) {
            if (commit) {
                con.commit();
            } else {
                con.rollback();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String tableOf(String entity) {
        String name = entity.toLowerCase(Locale.ROOT);
        return TABLES.getOrDefault(name, "t_" + name);
    }

    public static String columnOf(String property) {
        String name = property.trim().toLowerCase(Locale.ROOT);
        if (name.endsWith("_id")) {
            name = name.substring(0, name.length() - 3);
        }
        return "f" + name;
    }

    /** The property a column holds: fid gives id, fname gives name. */
    public static String propertyOf(String column) {
        String name = column.toLowerCase(Locale.ROOT);
        return name.substring(1);
    }

    /** Lower-case column name to its JDBC type, for an existing table; empty for an unknown one. */
    public static synchronized Map<String, Integer> columns(String table) {
        return COLUMNS.computeIfAbsent(table.toLowerCase(Locale.ROOT), t -> {
            Map<String, Integer> columns = new LinkedHashMap<>();
            try (ResultSet rs = connection().getMetaData().getColumns(null, null, t.toUpperCase(Locale.ROOT), null)) {
                while (rs.next()) {
                    columns.put(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return columns;
        });
    }

    public static List<Map<String, Object>> select(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), read(rs.getObject(i)));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static int execute(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static void executeBatch(String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** The value a parameter takes in the store: '1'/'0' for booleans, JSON text for localized text. */
    public static Object toColumnValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty() ? null : SerializationUtils.toJsonString(value);
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof CharSequence && !(value instanceof String)) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = toColumnValue(params[i]);
            ps.setObject(i + 1, value);
        }
    }

    private static Object read(Object value) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value;
    }

    private static Connection open() {
        try {
            return DriverManager.getConnection(URL, "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runScripts() {
        for (String script : new String[] {"db/host.sql", "db/devops.sql"}) {
            try (InputStream in = DataStore.class.getClassLoader().getResourceAsStream(script);
                    Statement st = connection().createStatement()) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*(\\r?\\n|$)")) {
                    if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
                        st.execute(sql);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(script + ": " + e.getMessage(), e);
            }
        }
    }
}
