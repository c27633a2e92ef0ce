// Stand-in for the host platform's entity metadata: an entity's name and its properties, read off its table.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DataStore;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** One property per column of the entity's table, fid giving id. */
    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        if (name != null) {
            DataStore.columns(DataStore.tableOf(name)).keySet()
                    .forEach(column -> properties.add(new DynamicProperty(DataStore.propertyOf(column))));
        }
        return properties;
    }
}
