/*
 * Declares creating, inserting, updating and querying send logs by QFilter arrays, plus the lookup
 * of one rule's live logs for a single group.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface AlarmMsgSendLogEntityManager {

    AlarmMsgSendLogEntity create();

    void insert(AlarmMsgSendLogEntity entity);

    void update(AlarmMsgSendLogEntity entity);

    List<AlarmMsgSendLogEntity> findByQueryFilters(QFilter[] filters);

    /**
     * The rule's logs of the group whose state is not interrupt, newest first.
     */
    List<AlarmMsgSendLogEntity> findNoInterruptLogsByRuleId(Long ruleId, String group);
}
