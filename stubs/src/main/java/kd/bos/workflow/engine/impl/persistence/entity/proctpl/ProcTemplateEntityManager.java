// Stand-in for the host workflow engine's process template entity manager.
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

public interface ProcTemplateEntityManager {

    /** The template with only the given fields read (comma separated), or null. */
    ProcTemplateEntity findById(Long id, String fields);
}
