// Stand-in for the workflow engine's context: the thread's running commands and the default configuration.
package kd.bos.workflow.engine.impl.context;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class Context {

    private static final ProcessEngineConfigurationImpl DEFAULT_CONFIGURATION = new ProcessEngineConfigurationImpl();

    private static final ThreadLocal<Deque<CommandContext>> COMMAND_CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

    /** The innermost command context of the thread, or null outside a command. */
    public static CommandContext getCommandContext() {
        return COMMAND_CONTEXTS.get().peek();
    }

    public static void setCommandContext(CommandContext commandContext) {
        COMMAND_CONTEXTS.get().push(commandContext);
    }

    public static void removeCommandContext() {
        COMMAND_CONTEXTS.get().pop();
    }

    /** The running command's configuration, else the default one. */
    public static ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        CommandContext commandContext = getCommandContext();
        return commandContext == null ? DEFAULT_CONFIGURATION : commandContext.getProcessEngineConfiguration();
    }

    /** The one configuration the workflow service (ServiceFactory) works on. */
    public static ProcessEngineConfigurationImpl getDefaultProcessEngineConfiguration() {
        return DEFAULT_CONFIGURATION;
    }
}
