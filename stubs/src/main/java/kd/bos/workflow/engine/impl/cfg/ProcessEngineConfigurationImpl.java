// Stand-in for the workflow engine's configuration: its command executor and its entity managers.
package kd.bos.workflow.engine.impl.cfg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;

public class ProcessEngineConfigurationImpl {

    private final CommandExecutor commandExecutor = new CommandExecutor(this);

    private final Map<Class<?>, Object> entityManagers = new HashMap<>();

    public CommandExecutor getCommandExecutor() {
        return commandExecutor;
    }

    /**
     * The manager of that interface: its implementation beside it (X + "Impl", constructor taking this
     * configuration), created once.
     */
    public synchronized <T> T getEntityManager(Class<T> managerType) {
        Object manager = entityManagers.get(managerType);
        if (manager == null) {
            String implName = managerType.getName() + "Impl";
            try {
                manager = Class.forName(implName, true, managerType.getClassLoader())
                        .getConstructor(ProcessEngineConfigurationImpl.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no entity manager " + implName, e);
            }
            entityManagers.put(managerType, manager);
        }
        return managerType.cast(manager);
    }
}
