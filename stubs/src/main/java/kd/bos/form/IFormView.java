// Stand-in for the host platform's form view: what a plugin asks of the page it runs on.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control of that key in the form's layout. */
    Control getControl(String key);

    /** The page of that id while it is open, else null. */
    IFormView getView(String pageId);

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customValue);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();

    void activate();

    void sendFormAction(IFormView view);

    OperationResult invokeOperation(String operateKey);
}
