// Stand-in for the host platform's localized text (language to text).
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    /** The text in the current language, else any text there is. */
    String getLocaleValue();

    String getLocaleValue_zh_CN();

    void setLocaleValue(String value);

    void setItem(String lang, Object value);
}
