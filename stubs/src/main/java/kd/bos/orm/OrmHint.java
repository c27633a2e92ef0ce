// Stand-in for the host platform's ORM query hints.
package kd.bos.orm;

public class OrmHint {

    private boolean loadMultiLang;

    /** Localized texts are always loaded whole from the store; the hint is kept as given. */
    public void setLoadMultiLang(boolean loadMultiLang) {
        this.loadMultiLang = loadMultiLang;
    }

    public boolean isLoadMultiLang() {
        return loadMultiLang;
    }
}
