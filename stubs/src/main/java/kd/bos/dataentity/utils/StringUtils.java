// Stand-in for the host platform's string helpers.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.ILocaleString;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** A localized text is blank when its text in the current language is. */
    public static boolean isBlank(Object obj) {
        if (obj instanceof ILocaleString) {
            obj = ((ILocaleString) obj).getLocaleValue();
        }
        return obj == null || obj.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }
}
