// Stand-in for the host platform's list view: a page listing one bill, with the selection, focus row and filter panel the host sets.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.control.Control;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;

/**
 * Host side: {@code ListView view = new ListView(listShowParameter); plugin.setView(view);} then
 * setSelectedRows / setFocusRow / getControlFilters().setFilter(...). Its model's entity is the bill form id. The
 * bill list control "billlistap" is there even when the layout does not name it. "refresh" (the method or the
 * operation) is counted.
 */
public class ListView extends FormView implements IListView {

    private static final String BILL_LIST = "billlistap";

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private final ControlFilters controlFilters = new ControlFilters();

    private Object focusRowPkId;

    private int refreshCount;

    public ListView(ListShowParameter parameter) {
        super(parameter, parameter.getBillFormId());
    }

    /** Host side: the user selects the rows of these primary keys. */
    public void setSelectedRows(Object... pkIds) {
        selectedRows.clear();
        for (Object pkId : pkIds) {
            selectedRows.add(new ListSelectedRow(pkId));
        }
    }

    /** Host side: the user is on the row of this primary key. */
    public void setFocusRow(Object pkId) {
        this.focusRowPkId = pkId;
    }

    /** Host side: the user clicks the link of that field in the row of that key; list plugins get billListHyperLinkClick. */
    public HyperLinkClickArgs hyperLinkClick(String fieldName, Object pkId) {
        setFocusRow(pkId);
        HyperLinkClickArgs args = new HyperLinkClickArgs(
                new BillListHyperLinkClickEvent((BillList) getControl(BILL_LIST), fieldName, getCurrentSelectedRowInfo()));
        getPlugins().stream().filter(AbstractListPlugin.class::isInstance)
                .forEach(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
        return args;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRowPkId == null ? null : new ListSelectedRow(focusRowPkId);
    }

    @Override
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    @Override
    public void refresh() {
        // Only counts the call. The platform's list view reloads the list's rows on refresh, and
        // this stub reloads nothing.
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    @Override
    protected Control createControl(String key) {
        Control control = super.createControl(key);
        if (control == null && BILL_LIST.equals(key)) {
            control = new BillList();
            control.setKey(key);
            control.setView(this);
        }
        return control;
    }

    @Override
    protected void perform(FormOperate operate) {
        super.perform(operate);
        if ("refresh".equals(operate.getOperateKey())) {
            refresh();
        }
    }
}
