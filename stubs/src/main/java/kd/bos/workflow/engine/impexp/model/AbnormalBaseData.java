// Stand-in for the host workflow engine's migration analysis: a base data a package refers to that does not match here.
package kd.bos.workflow.engine.impexp.model;

public class AbnormalBaseData {

    private final String id;

    /** The id the base data has here, for one found by its number; else null. */
    private final Object localId;

    public AbnormalBaseData(String id, Object localId) {
        this.id = id;
        this.localId = localId;
    }

    public String getId() {
        return id;
    }

    public Object getLocalId() {
        return localId;
    }
}
