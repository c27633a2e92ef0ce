// Stand-in for the host platform's event formatting one list cell: its column, row and shown value.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.column.ColumnDesc;

public class PackageDataEvent extends EventObject {

    private final transient DynamicObject rowData;

    private transient Object formatValue;

    public PackageDataEvent(ColumnDesc source, DynamicObject rowData, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
