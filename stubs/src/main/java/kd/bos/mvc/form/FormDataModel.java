// Stand-in for the host platform's page data model (values by key, entry rows); layout line `key=kd.bos.form.field.MulBasedataEdit,<base entity>` (or BasedataEdit) makes ids set on that key load the base rows.
package kd.bos.mvc.form;

import java.sql.Types;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.CheckBoxEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Keeps the page's values in one data entity of the view's entity: a new one starts with the numeric columns
 * of the entity's table at 0; a loaded one holds the stored row. A text value (any CharSequence) is kept as its
 * String. An array of ids set on a MulBasedataEdit field becomes a DynamicObjectCollection whose rows hold the
 * loaded base data object under "fbasedataid"; an id set on a BasedataEdit field becomes the loaded base data
 * object (null when there is none). A CheckBoxEdit field reads false until set. Entry rows live in a collection
 * under the entry key; setValue(key, value, row) writes to the entry last cleared or created. A changed value
 * marks the data changed and tells the view's plugins (propertyChanged).
 */
public class FormDataModel implements IDataModel {

    private final FormView view;

    private final String entityName;

    private DynamicObject data;

    private boolean dataChanged;

    private String currentEntry;

    FormDataModel(FormView view, String entityName) {
        this.view = view;
        this.entityName = entityName;
        this.data = newData();
    }

    @Override
    public Object getValue(String key) {
        Object value = data.get(key);
        if (value == null && view.findControl(key) instanceof CheckBoxEdit) {
            return Boolean.FALSE;
        }
        return value;
    }

    @Override
    public void setValue(String key, Object value) {
        Object newValue = convert(key, value);
        Object oldValue = data.get(key);
        data.set(key, newValue);
        changed(key, oldValue, newValue);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject row = getEntryEntity(Objects.requireNonNull(currentEntry, "no entry rows created")).get(rowIndex);
        Object newValue = convert(key, value);
        Object oldValue = row.get(key);
        row.set(key, newValue);
        changed(key, oldValue, newValue);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDataEntityType();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentEntry = entryKey;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < rowCount; i++) {
            // In this stub the rows are untyped and empty; the platform creates rows of the
            // entry's type, filled with the fields' default values.
            rows.add(new DynamicObject());
        }
        currentEntry = entryKey;
    }

    /** The rows of an entry. */
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    /** The stored record replaces the page's data; null leaves a new one. */
    void load(DynamicObject row) {
        data = newData();
        if (row != null) {
            row.getValues().forEach(data::set);
        }
        dataChanged = false;
    }

    /** Writes the entity's columns to the store, giving a new record its id; returns the id. */
    Object save() {
        if (data.getLong("id") == 0L) {
            data.set("id", ID.genLongId());
        }
        DynamicObject row = new DynamicObject(entityName);
        for (IDataEntityProperty property : getDataEntityType().getProperties()) {
            row.set(property.getName(), data.get(property.getName()));
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        dataChanged = false;
        return data.getPkValue();
    }

    private DynamicObject newData() {
        DynamicObject obj = new DynamicObject(entityName);
        if (entityName != null) {
            DataStore.columns(DataStore.tableOf(entityName)).forEach((column, type) -> {
                String property = DataStore.propertyOf(column);
                obj.set(property, "id".equals(property) ? null : defaultValue(type));
            });
        }
        return obj;
    }

    private static Object defaultValue(int jdbcType) {
        switch (jdbcType) {
            case Types.INTEGER:
                return 0;
            case Types.BIGINT:
                return 0L;
            default:
                return null;
        }
    }

    private Object convert(String key, Object value) {
        Control control = view.findControl(key);
        if (!(control instanceof BasedataEdit) || ((BasedataEdit) control).getBaseEntityId() == null) {
            return value instanceof CharSequence ? value.toString() : value;
        }
        String baseEntity = ((BasedataEdit) control).getBaseEntityId();
        if (control instanceof MulBasedataEdit && value instanceof Object[]) {
            return baseDataRows(baseEntity, (Object[]) value);
        }
        if (!(control instanceof MulBasedataEdit) && value != null && !(value instanceof DynamicObject)) {
            return BusinessDataServiceHelper.loadSingle(value, baseEntity);
        }
        return value;
    }

    private static DynamicObjectCollection baseDataRows(String baseEntity, Object[] ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object id : ids) {
            DynamicObject base = BusinessDataServiceHelper.loadSingle(id, baseEntity);
            if (base != null) {
                DynamicObject row = new DynamicObject();
                row.set("fbasedataid", base);
                rows.add(row);
            }
        }
        return rows;
    }

    private void changed(String key, Object oldValue, Object newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            dataChanged = true;
            view.firePropertyChanged(key, newValue);
        }
    }
}
