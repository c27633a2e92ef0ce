// Stand-in for the host workflow engine's kinds of fault found when migrated data is analysed.
package kd.bos.workflow.engine.impexp.model;

public enum BaseDataErrorType {
    /** The process's bill (its metadata) is missing or unknown. */
    METADATAERROR(1),
    /** A base data the process refers to exists neither by id nor by number. */
    BASEDATANOTEXIST(2),
    /** A base data referred to by the process's base data does not exist. */
    PROCBASEDATAREFERED_BASEDATANOTEXIST(3),
    /** Several base data rows share the referred number. */
    MUTISAMENUMBER(4),
    /** The base data exists here under another id (found by its number). */
    IDINCONSISTENT(5),
    /** The base data exists here under its id with another number. */
    NUMBERINCONSISTENT(6);

    private final int value;

    BaseDataErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
