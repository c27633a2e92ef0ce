/*
 * Contract that each resource type's searcher implements: build SQL with LIKE placeholders, map
 * field codes to display names, and convert result rows into SearchItems.
 */
package kd.bos.workflow.devops.content.search;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;

public interface ContentSearcher {

    SearchItem convert(Row data, String keyword);

    /**
     * Joins each location's fieldName with a full-width semicolon, so two locations give "A；B" and
     * an empty list gives "".
     */
    default String makeLocationDesc(List<Map<String, Object>> locations) {
        StringBuilder desc = new StringBuilder();
        for (Map<String, Object> location : locations) {
            if (desc.length() > 0) {
                desc.append("；");
            }
            desc.append(location.get("fieldName"));
        }
        return desc.toString();
    }

    String getQuerySql(String keyword);

    Map<String, String> getFieldMap();

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL literal.
     */
    static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
