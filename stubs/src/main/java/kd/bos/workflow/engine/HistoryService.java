// Stand-in for the workflow engine's history service: the condition-parse logs.
package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.workflow.engine.impl.log.entity.ConditionParseLogEntity;

public interface HistoryService {

    /** The bill's logs, oldest first. */
    List<ConditionParseLogEntity> findConditionParseListBy(String entityNumber, String businessKey);

    /** The log of that id, or null. */
    ConditionParseLogEntity findConditionParseListById(Long id);
}
