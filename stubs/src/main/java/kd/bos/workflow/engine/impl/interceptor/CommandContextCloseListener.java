// Stand-in for the workflow engine's command context listener, told when its command has ended.
package kd.bos.workflow.engine.impl.interceptor;

public interface CommandContextCloseListener {

    /** Called after the command's transaction has been committed. */
    void closed(CommandContext commandContext);
}
