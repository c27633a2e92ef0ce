// Stand-in for the host platform's log store switch: whether bill logs are read from the log store.
package kd.bos.form.plugin.logbill;

public class ESDataProvider {

    /** Off by default; the host switches it on. */
    public static boolean enableES;
}
