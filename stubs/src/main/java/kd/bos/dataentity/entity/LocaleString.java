// Stand-in for the host platform's localized text (language to text).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    /** A text in the current language. */
    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(Map<?, ?> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            map.forEach((k, v) -> ls.setItem(String.valueOf(k), v));
        }
        return ls;
    }

    @Override
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        if (value == null) {
            value = get("zh_CN");
        }
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    @Override
    public void setItem(String lang, Object value) {
        put(lang, value == null ? null : String.valueOf(value));
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
