/*
 * Helpers for content search. Two of them work on the wf_content_search records and are scoped to
 * the current request's user name. The others are conversion utilities that turn loosely typed
 * column values into strings or longs, with null or blank input giving "" or 0. The row converter
 * uses parselong to read record ids.
 */
package kd.bos.workflow.devops.content.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;

public class SearchUtil {

    private static final String SEARCH_CONTENT = "wf_content_search";

    /**
     * An empty resource type deletes all of the current user's search records; otherwise only that
     * user's records of the given type are deleted.
     */
    public static void clearMatchResultTable(String resourceType) {
        LogORM logORM = LogORM.create();

        if (StringUtils.isEmpty(resourceType)) {
            logORM.delete(SEARCH_CONTENT, new QFilter[] { new QFilter("username", "=", RequestContext.get().getUserName()) });
        } else {
            logORM.delete(SEARCH_CONTENT, new QFilter[] { new QFilter("username", "=", RequestContext.get().getUserName())
                    .and(new QFilter("resource_type", "=", resourceType)) });
        }
    }

    /**
     * Loads the records whose ids are listed, tallies their previous status, sets every loaded
     * record to "Y" and writes them back in a single update. A status of "Y" increments the second
     * count, "D" the first, and any other status neither. Example: statuses Y, D and N return (1,
     * 1).
     */
    public static Tuple<Integer, Integer> markDataHandled(List<Object> ids) {
        LogORM logORM = LogORM.create();
        int successNum = 0;
        int failNum = 0;
        DynamicObjectCollection records =
                logORM.query(SEARCH_CONTENT, "id, status",
                        new QFilter[] { new QFilter("id", "in", ids) },
                ids.size(), 0);

        for (DynamicObject record : records) {
            if (record == null) {
                continue;
            }

            if (StringUtils.equalsIgnoreCase(record.getString("status"), "Y")) {
                // 当前处理成功
                failNum++;
            } else if (StringUtils.equalsIgnoreCase(record.getString("status"), "D")) {
                // 已合并重复待删除
                successNum++;
            }

            record.set("status", "Y");
        }

        logORM.update(records);

        return new Tuple<>(successNum, failNum);
    }

    public static String trim(Object obj)
    {
        if (obj == null)
        {
            return "";
        }
        if (obj instanceof BigDecimal)
        {
            // toPlainString avoids exponent notation, so a value such as 1E+3 comes back as
            // "1000".
            return ((BigDecimal) obj).toPlainString();
        }
        String str = obj.toString();
        str = str.trim();
        return str.length() == 0 ? "" : str;
    }

    /**
     * Longs pass through and other Numbers are truncated by longValue (2.9 gives 2). Booleans give
     * 1 or 0 and Dates give epoch milliseconds. Anything else is trimmed and parsed as text.
     */
    public static long parselong(Object obj)
    {
        if (obj == null)
        {
            return 0;
        }
        if (obj instanceof Long)
        {
            return (Long) obj;
        }
        if (obj instanceof Number)
        {
            return ((Number) obj).longValue();
        }
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        }
        if (obj instanceof Date)
        {
            return ((Date) obj).getTime();
        }
        return parselong(obj.toString().trim());
    }

    public static long parselong(String str)
    {
        // Blank text gives 0; non-numeric text makes Long.parseLong throw NumberFormatException.
        if (str.length() == 0)
        {
            return 0;
        }
        return Long.parseLong(str);
    }

    @SuppressWarnings("unused")
    private static String join(Collection<?> c, String seperator)
    {
        StringBuilder builder = new StringBuilder();
        for (Object o : c)
        {
            if (builder.length() > 0)
            {
                builder.append(seperator);
            }
            builder.append(o);
        }
        return builder.toString();
    }

    /**
     * Like trim but without the BigDecimal case, so a BigDecimal keeps its toString form.
     */
    public static String parseObjToStr(Object o)
    {
        if (o == null)
        {
            return "";
        }

        String s = o.toString();

        if (s == null)
        {
            return "";
        }
        s = s.trim();
        return s.length() == 0 ? "" : s;
    }

    /**
     * Keeps the first len characters, for example "abcdef" with 3 gives "abc"; a negative len on
     * non-empty text makes substring throw.
     */
    public static String truncate(String str, int len)
    {
        if (StringUtils.isEmpty(str))
        {
            return "";
        }
        if (str.length() <= len)
        {
            return str;
        }
        return str.substring(0, len);
    }
}
