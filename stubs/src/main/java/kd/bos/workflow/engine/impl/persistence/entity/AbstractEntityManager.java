// Stand-in for the workflow engine's entity manager base: entity rows in the one data store (entity x in t_x).
package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/** Rows map to entities by property name: the entity keeps the row it was read from. */
public abstract class AbstractEntityManager<E extends Entity> {

    public AbstractEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
    }

    protected abstract Class<? extends E> getManagedEntityClass();

    protected abstract String getEntityName();

    /** Every column of the entity's table. */
    public String getSelectFields() {
        return "*";
    }

    public E create() {
        try {
            E entity = getManagedEntityClass().getDeclaredConstructor().newInstance();
            entity.setDynamicObject(new DynamicObject(getEntityName()));
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + getManagedEntityClass().getName(), e);
        }
    }

    public E findById(Long id) {
        return findById(id, getSelectFields());
    }

    public E findById(Long id, String fields) {
        List<E> entities = findByQueryFilters(new QFilter[] {new QFilter("id", "=", id)}, fields, null);
        return entities.isEmpty() ? null : entities.get(0);
    }

    public List<E> findByQueryFilters(QFilter[] filters) {
        return findByQueryFilters(filters, getSelectFields(), null);
    }

    public List<E> findByQueryFilters(QFilter[] filters, String selectFields, String orderBy) {
        return toEntities(ORM.create().query(getEntityName(), selectFields, filters, orderBy));
    }

    public EntityQueryBuilder<E> createQueryBuilder() {
        return new EntityQueryBuilder<>();
    }

    public List<E> findByQueryBuilder(EntityQueryBuilder<E> builder) {
        String fields = builder.getSelectFields() == null ? getSelectFields() : builder.getSelectFields();
        return toEntities(ORM.create().query(getEntityName(), fields, builder.getFilters(), builder.getOrderBy(),
                builder.getLimit()));
    }

    /** Gives the entity a new id when it has none. */
    public void insert(E entity) {
        ORM.create().insert(rowOf(entity));
    }

    public void update(E entity) {
        ORM.create().update(rowOf(entity));
    }

    public void delete(Long id) {
        ORM.create().delete(getEntityName(), new QFilter[] {new QFilter("id", "=", id)});
    }

    public CommandContext getCommandContext() {
        return Context.getCommandContext();
    }

    private List<E> toEntities(DynamicObjectCollection rows) {
        List<E> entities = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            E entity = create();
            entity.setDynamicObject(row);
            entities.add(entity);
        }
        return entities;
    }

    /** The entity's row, moved under this manager's entity name when it was built elsewhere. */
    private DynamicObject rowOf(E entity) {
        DynamicObject row = entity.getDynamicObject();
        if (!getEntityName().equals(row.getDataEntityType().getName())) {
            DynamicObject named = new DynamicObject(getEntityName());
            row.getValues().forEach(named::set);
            entity.setDynamicObject(named);
            row = named;
        }
        return row;
    }
}
