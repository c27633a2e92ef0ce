// Stand-in for the host platform's hyperlink click in a bill list: the list control and the row clicked.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.BillList;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {

    private final transient ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(BillList source, String fieldName, ListSelectedRow currentRow) {
        super(source, fieldName, -1);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
