// Stand-in for the workflow engine's command: work run inside a command context.
package kd.bos.workflow.engine.impl.interceptor;

public interface Command<T> {

    T execute(CommandContext commandContext);
}
