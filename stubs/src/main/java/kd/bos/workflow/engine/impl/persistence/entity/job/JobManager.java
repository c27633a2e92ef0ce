// Stand-in for the workflow engine's job manager: builds the jobs the engine hands to its queue.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class JobManager {

    public static final String ADDRESS_MESSAGE_HANDLER = "addressMessage";

    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    public JobManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    /**
     * A message job (not yet stored) that addresses the bill again with that operation; its handler
     * configuration JSON holds the bill, the variables and, under "_requestContext_", the current request
     * context (userId, userName, orgId, lang).
     */
    public JobEntity createAddressMessageJob(String businessKey, String operate, String entityNumber,
            Map<String, Object> variables) {
        JobEntity job = processEngineConfiguration.getEntityManager(JobEntityManager.class).create();
        job.setJobType("message");
        job.setJobHandlerType(ADDRESS_MESSAGE_HANDLER);
        job.setBusinessKey(businessKey);
        job.setCreateDate(new Date());
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("businessKey", businessKey);
        config.put("operate", operate);
        config.put("entityNumber", entityNumber);
        config.put("variables", variables);
        RequestContext rc = RequestContext.get();
        Map<String, Object> requestContext = new LinkedHashMap<>();
        requestContext.put("userId", rc.getUserId());
        requestContext.put("userName", rc.getUserName());
        requestContext.put("orgId", rc.getOrgId());
        requestContext.put("lang", rc.getLang().name());
        config.put("_requestContext_", requestContext);
        job.setJobHandlerConfiguration(SerializationUtils.toJsonString(config));
        return job;
    }
}
