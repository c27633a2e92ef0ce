// Stand-in for the workflow engine's entity query: filters, fields, order and limit for an entity manager.
package kd.bos.workflow.engine.impl.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class EntityQueryBuilder<E> {

    private final List<QFilter> filters = new ArrayList<>();

    private String selectFields;

    private String orderBy;

    private int limit;

    public EntityQueryBuilder<E> addFilter(String field, Object value) {
        return addFilter(field, "=", value);
    }

    public EntityQueryBuilder<E> addFilter(String field, String cp, Object value) {
        filters.add(new QFilter(field, cp, value));
        return this;
    }

    public EntityQueryBuilder<E> addFilters(QFilter... qFilters) {
        filters.addAll(Arrays.asList(qFilters));
        return this;
    }

    public EntityQueryBuilder<E> setSelectFields(String selectFields) {
        this.selectFields = selectFields;
        return this;
    }

    /** 0 reads every row. */
    public EntityQueryBuilder<E> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public EntityQueryBuilder<E> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public QFilter[] getFilters() {
        return filters.toArray(new QFilter[0]);
    }

    public String getSelectFields() {
        return selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getLimit() {
        return limit;
    }
}
