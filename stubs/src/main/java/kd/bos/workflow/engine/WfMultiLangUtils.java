// Stand-in for the workflow engine's localized-text helpers: joining, cutting and copying texts per language.
package kd.bos.workflow.engine;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;

public class WfMultiLangUtils {

    /**
     * A new text holding, per language of either, both texts joined by the separator; where one of them has no
     * text in a language, the other's text alone.
     */
    public static ILocaleString jointILocaleString(ILocaleString first, ILocaleString second, String separator) {
        LocaleString joint = new LocaleString();
        Set<String> langs = new LinkedHashSet<>();
        if (first != null) {
            langs.addAll(first.keySet());
        }
        if (second != null) {
            langs.addAll(second.keySet());
        }
        for (String lang : langs) {
            String a = first == null ? null : first.get(lang);
            String b = second == null ? null : second.get(lang);
            if (StringUtils.isNotBlank(a) && StringUtils.isNotBlank(b)) {
                joint.setItem(lang, a + separator + b);
            } else if (StringUtils.isNotBlank(a) || StringUtils.isNotBlank(b)) {
                joint.setItem(lang, StringUtils.isNotBlank(a) ? a : b);
            }
        }
        return joint;
    }

    /** Each language's text cut to [begin, end) (or to its end when shorter). */
    public static ILocaleString subString(ILocaleString text, int begin, int end) {
        LocaleString cut = new LocaleString();
        if (text != null) {
            text.forEach((lang, value) -> cut.setItem(lang, value == null ? null
                    : value.substring(Math.min(begin, value.length()), Math.min(end, value.length()))));
        }
        return cut;
    }

    public static LocaleString changeILocaleStringToLocaleString(ILocaleString text) {
        return text == null ? new LocaleString() : LocaleString.fromMap(text);
    }

    /** The same text in every language. */
    public static ILocaleString getMultiLangValue(String value) {
        LocaleString text = new LocaleString();
        for (Lang lang : Lang.values()) {
            text.setItem(lang.name(), value);
        }
        return text;
    }
}
