/*
 * Declares querying indicator library entries by an array of QFilter conditions.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface DevopsIndictorLibraryEntityManager {

    List<DevopsIndictorLibraryEntity> findByQueryFilters(QFilter[] filters);
}
