// Stand-in for the host platform's business data service, over the one data store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(pk, entity, "*");
    }

    /** The row with that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        DynamicObject[] rows = load(entity, fields, new QFilter[] {new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return ORM.create().query(entity, fields, filters).toArray(new DynamicObject[0]);
    }
}
