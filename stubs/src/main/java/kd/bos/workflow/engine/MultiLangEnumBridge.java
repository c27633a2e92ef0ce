// Stand-in for the workflow engine's deferred resource text.
package kd.bos.workflow.engine;

public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {

    public MultiLangEnumBridge(String text, String key, String bundle) {
        super(text, key, bundle);
    }
}
