// Stand-in for the host platform's list view: a page listing one bill's records.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    void clearSelection();

    Object getFocusRowPkId();

    /** The row the user is on. */
    ListSelectedRow getCurrentSelectedRowInfo();

    ControlFilters getControlFilters();

    void refresh();
}
