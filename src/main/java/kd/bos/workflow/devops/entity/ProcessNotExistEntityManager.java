/*
 * Declares storage for bills that entered no process: create, insert, lookup by id, by filters or
 * by bill, and delete by id.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface ProcessNotExistEntityManager {

    ProcessNotExistEntity create();

    void insert(ProcessNotExistEntity entity);

    ProcessNotExistEntity findById(Long id);

    List<ProcessNotExistEntity> findByQueryFilters(QFilter[] filters);

    /**
     * The logged rows of the bill, newest first.
     */
    List<ProcessNotExistEntity> findByBusinessKey(String businessKey, String entityNumber);

    void delete(Long id);
}
