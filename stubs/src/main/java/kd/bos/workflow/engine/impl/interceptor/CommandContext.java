// Stand-in for the workflow engine's command context: the running command's configuration, managers, batch SQL and close listeners.
package kd.bos.workflow.engine.impl.interceptor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.DbSqlSession;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobManager;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntityManager;

public class CommandContext {

    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    private final DbSqlSession dbSqlSession = new DbSqlSession();

    private final List<CommandContextCloseListener> closeListeners = new ArrayList<>();

    public CommandContext(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        return processEngineConfiguration;
    }

    public DbSqlSession getDbSqlSession() {
        return dbSqlSession;
    }

    public void addCloseListener(CommandContextCloseListener listener) {
        closeListeners.add(listener);
    }

    /** The configuration's manager of that interface (its XImpl). */
    public <T> T getEntityManager(Class<T> managerType) {
        return processEngineConfiguration.getEntityManager(managerType);
    }

    public JobManager getJobManager() {
        return new JobManager(processEngineConfiguration);
    }

    public JobEntityManager getJobEntityManager() {
        return getEntityManager(JobEntityManager.class);
    }

    public ModelEntityManager getModelEntityManager() {
        return getEntityManager(ModelEntityManager.class);
    }

    public ProcTemplateEntityManager getProcTemplateEntityManager() {
        return getEntityManager(ProcTemplateEntityManager.class);
    }

    public ResourceEntityManager getResourceEntityManager() {
        return getEntityManager(ResourceEntityManager.class);
    }

    void fireClosed() {
        for (CommandContextCloseListener listener : new ArrayList<>(closeListeners)) {
            listener.closed(this);
        }
    }
}
