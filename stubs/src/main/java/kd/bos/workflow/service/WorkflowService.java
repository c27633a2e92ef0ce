// Stand-in for the workflow engine's service entry: its repository, history and runtime services.
package kd.bos.workflow.service;

import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;

public interface WorkflowService {

    RepositoryService getRepositoryService();

    HistoryService getHistoryService();

    RuntimeService getRuntimeService();

    /** The one of those services that is of that type. */
    <T> T getService(Class<T> serviceType);
}
