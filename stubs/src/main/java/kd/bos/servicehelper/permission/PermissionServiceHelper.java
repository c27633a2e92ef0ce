// Stand-in for the host permission service: everything is granted unless the host denies it.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DataStore;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public class PermissionServiceHelper {

    /** denied "entity|permItem" pairs */
    private static final Set<String> DENIED = ConcurrentHashMap.newKeySet();

    static {
        DataStore.onReset(DENIED::clear);
    }

    /** Host side: refuses the permission item on the entity to every user. */
    public static void deny(String entityNumber, String permItemId) {
        DENIED.add(entityNumber + "|" + permItemId);
    }

    /**
     * Here userId and appId are ignored, so a denial hits every user; the platform service checks
     * that user's rights in that app.
     */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return !DENIED.contains(entityNumber + "|" + permItemId);
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return checkPermission(userId, appId, entityNumber, permItemId);
    }

    /** Code 0 when granted, 1 when refused. */
    public static PermResult checkPermission(CheckPermissionReq req) {
        boolean granted = checkPermission(req.getUserId(), req.getAppId(), req.getEntityNumber(), req.getPermItemId());
        return new PermResult(granted ? 0 : 1);
    }
}
