// Stand-in for the host platform's combo item: a caption and its value.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private final String value;

    /**
     * The caption is dropped here, while the host's item keeps it for display.
     */
    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
