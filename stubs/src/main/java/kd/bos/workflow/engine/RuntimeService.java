// Stand-in for the workflow engine's runtime service: the addressing logs of bills.
package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;

public interface RuntimeService {

    /** The bill's addressing steps, oldest first. */
    List<RuntimeParseLogEntity> findAddressParseLogByBusinessKey(String entityNumber, String businessKey);
}
