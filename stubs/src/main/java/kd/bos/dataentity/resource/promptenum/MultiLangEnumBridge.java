// Stand-in for the host platform's deferred resource text.
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String text;

    private final String key;

    private final String bundle;

    public MultiLangEnumBridge(String text, String key, String bundle) {
        this.text = text;
        this.key = key;
        this.bundle = bundle;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, bundle);
    }
}
