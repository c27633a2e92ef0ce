// Stand-in for the host platform's bill list control of a list page.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

public class BillList extends Control {

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return ((IListView) getView()).getCurrentSelectedRowInfo();
    }

    public void refresh() {
        ((IListView) getView()).refresh();
    }
}
