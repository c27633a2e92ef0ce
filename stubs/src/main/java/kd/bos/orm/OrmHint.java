// Stand-in for the host platform's ORM query hints.
package kd.bos.orm;

public class OrmHint {

    /** Localized texts are always loaded whole from the store. */
    public void setLoadMultiLang(boolean loadMultiLang) {
    }
}
