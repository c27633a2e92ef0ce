// Stand-in for the host platform's log store ORM; the log entities live in the one data store.
package kd.bos.logorm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class LogORM {

    private final ORM orm = ORM.create();

    public static LogORM create() {
        return new LogORM();
    }

    public void insert(List<DynamicObject> objs) {
        orm.insert(objs);
    }

    public void update(DynamicObjectCollection objs) {
        orm.update(objs);
    }

    public void delete(String entity, QFilter[] filters) {
        orm.delete(entity, filters);
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters, int limit, int start) {
        return orm.query(entity, fields, filters, "id", limit, start);
    }
}
