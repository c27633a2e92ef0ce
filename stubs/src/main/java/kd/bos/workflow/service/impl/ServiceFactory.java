// Stand-in for the workflow engine's service factory: the workflow service over the default configuration.
package kd.bos.workflow.service.impl;

import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.service.WorkflowService;

public class ServiceFactory {

    private static final WorkflowService WORKFLOW_SERVICE =
            new WorkflowServiceImpl(Context.getDefaultProcessEngineConfiguration());

    public static <T> T getService(Class<T> serviceType) {
        return serviceType.cast(WORKFLOW_SERVICE);
    }
}
