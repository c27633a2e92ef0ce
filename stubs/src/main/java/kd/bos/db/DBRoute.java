// Stand-in for the host platform's database routes; every route leads to the one data store.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute workflow = new DBRoute();
}
