// Stand-in for the host platform's save service, over the one data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    /** Inserts the objects that are not stored yet and updates the others. */
    public static Object[] save(DynamicObject[] objs) {
        ORM orm = ORM.create();
        for (DynamicObject obj : objs) {
            if (obj.getPkValue() != null && orm.exists(obj.getDataEntityType().getName(), obj.getPkValue())) {
                orm.update(obj);
            } else {
                orm.insert(obj);
            }
        }
        return objs;
    }

    public static void update(DynamicObject obj) {
        ORM.create().update(obj);
    }
}
