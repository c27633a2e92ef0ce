// Stand-in for the host platform's resource texts: the given text, formatted with its args.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    /**
     * Ignores key and bundle; the real call loads the translation by key.
     */
    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String key, String bundle) {
        return new LocaleString(text);
    }
}
