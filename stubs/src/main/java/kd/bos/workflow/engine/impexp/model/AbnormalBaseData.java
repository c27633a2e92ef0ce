// Stand-in for the host workflow engine's migration analysis: a base data a package refers to that does not match here.
package kd.bos.workflow.engine.impexp.model;

public class AbnormalBaseData {

    private final String entityNumber;

    private final String id;

    private final String number;

    /** The id the base data has here, for one found by its number; else null. */
    private final Object localId;

    public AbnormalBaseData(String entityNumber, String id, String number, Object localId) {
        this.entityNumber = entityNumber;
        this.id = id;
        this.number = number;
        this.localId = localId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Object getLocalId() {
        return localId;
    }
}
