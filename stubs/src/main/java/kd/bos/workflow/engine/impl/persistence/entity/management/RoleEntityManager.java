// Stand-in for the host workflow engine's role entity manager (rows of wf_role).
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** Looked up by the repository's entity finders (wf_role). */
public interface RoleEntityManager {
}
