// Stand-in for the workflow engine's command executor: each command in one transaction on the data store.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.db.DataStore;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.context.Context;

/**
 * A command run inside another one joins its context and transaction, unless its configuration requires a new
 * one. A command of its own commits at the end (after writing the queued batch SQL) or rolls back on an
 * exception; its close listeners are then called once it has committed.
 */
public class CommandExecutor {

    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    private final CommandConfig defaultConfig = new CommandConfig();

    public CommandExecutor(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    public CommandConfig getDefaultConfig() {
        return defaultConfig;
    }

    public <T> T execute(Command<T> command) {
        return execute(defaultConfig, command);
    }

    public <T> T execute(CommandConfig config, Command<T> command) {
        CommandContext current = Context.getCommandContext();
        if (current != null && !config.isTransactionRequiresNew()) {
            return command.execute(current);
        }
        CommandContext commandContext = new CommandContext(processEngineConfiguration);
        Context.setCommandContext(commandContext);
        DataStore.begin();
        boolean committed = false;
        T result;
        try {
            result = command.execute(commandContext);
            commandContext.getDbSqlSession().flush();
            committed = true;
        } finally {
            try {
                DataStore.end(committed);
            } finally {
                Context.removeCommandContext();
            }
        }
        commandContext.fireClosed();
        return result;
    }
}
