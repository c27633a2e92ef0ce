// Stand-in for the host platform's form view: one open page that runs its plugins and records what they ask of it.
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Host side: {@code FormView view = new FormView(parameter); plugin.setView(view); view.open();}. A view is open
 * (found by getView(pageId)) from its creation until close(). Its model's entity is the form id unless given.
 * Controls come from the form layout {@code forms/<formId>.properties} on the classpath, else
 * {@code forms/<plugin simple name in lower case>.properties}: one line per control, key=fully.qualified.Class
 * (a base data field adds its base entity: key=kd.bos.form.field.MulBasedataEdit,bos_user).
 */
public class FormView implements IFormView {

    private static final Map<String, FormView> OPEN_PAGES = new ConcurrentHashMap<>();

    static {
        DataStore.onReset(OPEN_PAGES::clear);
    }

    /** A message box shown with showMessage. */
    public record Message(String message, String detail, MessageTypes type) {
    }

    /** A confirm box shown with showConfirm. */
    public record Confirm(String callBackId, String customValue) {
    }

    private final FormShowParameter parameter;

    private final String entityName;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final PageCache pageCache;

    private FormDataModel model;

    private Properties layout;

    private final List<String> tipNotifications = new ArrayList<>();

    private final List<String> errorNotifications = new ArrayList<>();

    private final List<String> successNotifications = new ArrayList<>();

    private final List<Message> messages = new ArrayList<>();

    private final List<Confirm> confirms = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final Map<String, Boolean> visibility = new HashMap<>();

    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();

    private Object returnedData;

    private boolean closed;

    private int activations;

    public FormView(FormShowParameter parameter) {
        this(parameter, parameter.getFormId());
    }

    /** A page whose model holds a record of that entity (e.g. form evt_alarmrulesetting over wf_alarmrule). */
    public FormView(FormShowParameter parameter, String entityName) {
        this.parameter = parameter;
        this.entityName = entityName;
        parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        this.pageCache = new PageCache(parameter.getPageId());
        OPEN_PAGES.put(parameter.getPageId(), this);
    }

    /** The open page of that id, else null. */
    public static FormView findPage(String pageId) {
        return pageId == null ? null : OPEN_PAGES.get(pageId);
    }

    /** Called by AbstractFormPlugin.setView. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugins.add(plugin);
    }

    protected List<AbstractFormPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public void setParentView(IFormView parent) {
        parameter.setParentPageId(parent.getPageId());
    }

    /**
     * Host side: opens the page as the host does. Each plugin gets initialize and registerListener; then, when the
     * parameter is a BaseShowParameter with a pk id, loadData (a plugin may give the record, else it is loaded
     * from the store), otherwise afterCreateNewData; then beforeBindData and afterBindData.
     */
    public void open() {
        EventObject e = new EventObject(this);
        each(AbstractFormPlugin::initialize);
        each(p -> p.registerListener(e));
        Object pkId = parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null;
        if (pkId != null) {
            LoadDataEventArgs args = new LoadDataEventArgs(this, pkId);
            each(p -> p.loadData(args));
            getModel().load(args.getDataEntity() != null ? args.getDataEntity()
                    : BusinessDataServiceHelper.loadSingle(pkId, entityName));
        } else {
            each(p -> p.afterCreateNewData(e));
        }
        each(p -> p.beforeBindData(e));
        each(p -> p.afterBindData(e));
    }

    /** Host side: the user answers the last confirm box; the plugins get confirmCallBack with its id and custom value. */
    public void answerConfirm(MessageBoxResult result) {
        Confirm confirm = confirms.get(confirms.size() - 1);
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, confirm.callBackId(), result, confirm.customValue());
        each(p -> p.confirmCallBack(evt));
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public FormDataModel getModel() {
        if (model == null) {
            model = new FormDataModel(this, entityName);
        }
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public Control getControl(String key) {
        Control control = findControl(key);
        if (control == null) {
            throw new IllegalStateException("no control '" + key + "' in the form layout of " + layoutNames());
        }
        return control;
    }

    /** The control of that key, or null when the layout has none. */
    public Control findControl(String key) {
        return controls.computeIfAbsent(key, this::createControl);
    }

    protected Control createControl(String key) {
        String line = layout().getProperty(key);
        if (line == null) {
            return null;
        }
        String[] parts = line.split(",");
        try {
            Control control = (Control) Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
            control.setKey(key);
            control.setView(this);
            if (control instanceof BasedataEdit && parts.length > 1) {
                ((BasedataEdit) control).setBaseEntityId(parts[1].trim());
            }
            return control;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("control '" + key + "': " + line, e);
        }
    }

    private Properties layout() {
        if (layout != null) {
            return layout;
        }
        for (String name : layoutNames()) {
            try (InputStream in = FormView.class.getClassLoader().getResourceAsStream("forms/" + name + ".properties")) {
                if (in != null) {
                    layout = new Properties();
                    layout.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    return layout;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Properties();
    }

    private List<String> layoutNames() {
        List<String> names = new ArrayList<>();
        if (parameter.getFormId() != null) {
            names.add(parameter.getFormId());
        }
        plugins.forEach(p -> names.add(p.getClass().getSimpleName().toLowerCase(Locale.ROOT)));
        return names;
    }

    @Override
    public IFormView getView(String pageId) {
        return findPage(pageId);
    }

    @Override
    public IFormView getParentView() {
        return findPage(parameter.getParentPageId());
    }

    /** Records the parameter, gives it a page id and opens that page (a ListView for a list) as this one's child. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        if (parameter instanceof ListShowParameter) {
            // The child page is only registered here: it gets no plugins and open() is never run
            // on it, whereas the platform runs the shown form's plugins as it opens.
            new ListView((ListShowParameter) parameter);
        } else {
            new FormView(parameter);
        }
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(new Message(message, null, null));
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(new Message(message, detail, type));
    }

    /**
     * In this stub only the callback id and custom value are kept, and the message, buttons and
     * options are ignored. No box is shown and no answer arrives until answerConfirm is called,
     * while the platform shows the box to the user.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customValue) {
        confirms.add(new Confirm(callBack.getCallBackId(), customValue));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    /**
     * This stub ignores the status, so the page's state and the lock state of its fields never
     * change; on the platform this switches the page between states such as new, edit and view.
     */
    @Override
    public void setStatus(OperationStatus status) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    /**
     * Does nothing in this stub; on the platform it pushes the field's current model value to the
     * page on the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /**
     * Closes the page: it is no longer open, its plugins get pageRelease, and the close callback of its parameter
     * (if any) is fired on its plugin with the data returned to the parent.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN_PAGES.remove(getPageId());
        EventObject e = new EventObject(this);
        each(p -> p.pageRelease(e));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnedData));
        }
    }

    /**
     * This stub only counts the calls; on the platform the page is brought to the front.
     */
    @Override
    public void activate() {
        activations++;
    }

    /**
     * Does nothing in this stub; on the platform the given view's pending client actions are sent.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * Runs the operation: "save" is a Save (the model's record is stored), any other key a
     * Donothing. The plugins get beforeDoOperation (they may cancel: an unsuccessful result, no afterDoOperation),
     * then afterDoOperation with a successful result.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        // In this stub the operation type comes only from the key. The platform takes it from the
        // form's operation settings and also runs the operation's validators and service, none of
        // which happen here.
        FormOperate operate = "save".equals(operateKey) ? new Save() : new Donothing();
        operate.setOperateKey(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            return result;
        }
        perform(operate);
        result.setSuccess(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        each(p -> p.afterDoOperation(after));
        return result;
    }

    protected void perform(FormOperate operate) {
        if (operate instanceof Save) {
            Object pkId = getModel().save();
            if (parameter instanceof BaseShowParameter) {
                ((BaseShowParameter) parameter).setPkId(pkId);
            }
        }
    }

    void firePropertyChanged(String key, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key),
                new ChangeData[] {new ChangeData(newValue)});
        each(p -> p.propertyChanged(args));
    }

    private void each(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** False once setVisible(false) was called for the key. */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visibility.get(key));
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.getOrDefault(key, new HashMap<>());
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getActivations() {
        return activations;
    }
}
