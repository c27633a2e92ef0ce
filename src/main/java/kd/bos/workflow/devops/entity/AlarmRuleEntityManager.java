/*
 * Declares querying alarm rules by an array of QFilter conditions.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface AlarmRuleEntityManager {

    List<AlarmRuleEntity> findByQueryFilters(QFilter[] filters);
}
