// Stand-in for the workflow engine's command configuration: join the current command or run in a transaction of its own.
package kd.bos.workflow.engine.impl.interceptor;

public class CommandConfig {

    private final boolean requiresNew;

    public CommandConfig() {
        this(false);
    }

    private CommandConfig(boolean requiresNew) {
        this.requiresNew = requiresNew;
    }

    /** A copy whose command runs in a new context and transaction even inside another command. */
    public CommandConfig transactionRequiresNew() {
        return new CommandConfig(true);
    }

    public boolean isTransactionRequiresNew() {
        return requiresNew;
    }
}
