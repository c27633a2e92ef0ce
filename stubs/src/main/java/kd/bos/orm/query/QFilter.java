// Stand-in for the host platform's query filter: field, operator, value, joined with and; becomes a WHERE clause.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.DataStore;

public class QFilter {

    private static final Pattern SIMPLE = Pattern.compile("\\s*([\\w.]+)\\s*(=)\\s*\\?\\s*");

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** A filter written as text with one parameter, e.g. "id=?". */
    public static QFilter of(String expression, Object param) {
        Matcher m = SIMPLE.matcher(expression);
        // Only a single "property = ?" expression with one parameter parses here, and anything
        // else throws IllegalArgumentException. The platform's QFilter.of parses fuller filter
        // expressions.
        if (!m.matches()) {
            throw new IllegalArgumentException(expression);
        }
        return new QFilter(m.group(1), m.group(2), param);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public Object getValue() {
        return value;
    }

    /** The WHERE fragment over the store's columns; its values are added to params. */
    public String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder("(").append(condition(params));
        for (Object[] nest : nests) {
            sql.append(' ').append(nest[0]).append(' ').append(((QFilter) nest[1]).toSql(params));
        }
        return sql.append(')').toString();
    }

    /** The filters joined with and; "1=1" for none. */
    public static String toSql(QFilter[] filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    parts.add(filter.toSql(params));
                }
            }
        }
        return parts.isEmpty() ? "1=1" : String.join(" and ", parts);
    }

    private String condition(List<Object> params) {
        String column = DataStore.columnOf(property);
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            if (values.isEmpty()) {
                return "1=0";
            }
            params.addAll(values);
            return column + " " + cp + " (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
        }
        if (value == null && "=".equals(cp)) {
            return column + " is null";
        }
        params.add(value);
        return column + " " + cp + " ?";
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
