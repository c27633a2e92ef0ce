// Stand-in for the host workflow designer's plugin utilities.
package kd.bos.workflow.design.util;

import java.util.regex.Pattern;

public final class PluginUtil {

    /** Whether the whole value matches the pattern. */
    public static boolean matchPattern(String regex, String value) {
        return value != null && Pattern.matches(regex, value);
    }
}
