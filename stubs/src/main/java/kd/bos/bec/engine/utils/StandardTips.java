// Stand-in for the business-event engine's standard tips: common messages shown on a view.
package kd.bos.bec.engine.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;

public class StandardTips {

    private IFormView view;

    public static StandardTips view(IFormView view) {
        StandardTips tips = new StandardTips();
        tips.setView(view);
        return tips;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** A tip that the user lacks that permission on that object. */
    public void noPerm(String entityName, String permName) {
        view.showTipNotification(ResManager.loadKDString("您没有“%1$s”的“%2$s”权限。", "StandardTips_0", "bos-bec-engine",
                entityName, permName));
    }

    /** A message box with the title of a batch operation and its details. */
    public void batchOptionMsg(String title, String detail) {
        view.showMessage(title, detail, MessageTypes.Default);
    }
}
