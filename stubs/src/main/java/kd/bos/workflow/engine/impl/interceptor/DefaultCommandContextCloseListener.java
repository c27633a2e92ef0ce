// Stand-in for the workflow engine's named close listener base.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DefaultCommandContextCloseListener implements CommandContextCloseListener {

    private static final Log log = LogFactory.getLog(DefaultCommandContextCloseListener.class);

    private final String name;

    public DefaultCommandContextCloseListener(String name) {
        this.name = name;
    }

    @Override
    public void closed(CommandContext commandContext) {
        log.debug("command context closed: " + name);
    }
}
