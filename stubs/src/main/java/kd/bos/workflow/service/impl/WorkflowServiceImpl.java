// Stand-in for the workflow engine's service entry, over one engine configuration.
package kd.bos.workflow.service.impl;

import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.impl.HistoryServiceImpl;
import kd.bos.workflow.engine.impl.RepositoryServiceImpl;
import kd.bos.workflow.engine.impl.RuntimeServiceImpl;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.service.WorkflowService;

public class WorkflowServiceImpl implements WorkflowService {

    private final RepositoryService repositoryService;

    private final HistoryService historyService;

    private final RuntimeService runtimeService;

    public WorkflowServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        repositoryService = new RepositoryServiceImpl(processEngineConfiguration);
        historyService = new HistoryServiceImpl(processEngineConfiguration);
        runtimeService = new RuntimeServiceImpl(processEngineConfiguration);
    }

    @Override
    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    @Override
    public HistoryService getHistoryService() {
        return historyService;
    }

    @Override
    public RuntimeService getRuntimeService() {
        return runtimeService;
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        return serviceType.cast(historyService);
    }
}
