// Stand-in for the host workflow engine's process definition entity manager.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public interface ProcessDefinitionEntityManager {

    ProcessDefinitionEntity findById(Long id);
}
