// Stand-in for the host platform's data model of a page: field values by key, and entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    /** A field of an entry row (row index from 0). */
    void setValue(String key, Object value, int rowIndex);

    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);

    DynamicObjectType getDataEntityType();

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    void deleteEntryData(String entryKey);

    void batchCreateNewEntryRow(String entryKey, int rowCount);
}
