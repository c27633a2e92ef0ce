// Stand-in for the host platform's close callback: the plugin told, with the action id, when a shown form closes.
package kd.bos.form;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Written to JSON with its action id only; the plugin stays in the page. */
public class CloseCallBack {

    private final transient AbstractFormPlugin plugin;

    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    @JSONField(serialize = false)
    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
