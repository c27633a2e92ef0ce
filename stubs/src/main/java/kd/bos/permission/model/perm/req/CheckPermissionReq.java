// Stand-in for the host permission check request.
package kd.bos.permission.model.perm.req;

public class CheckPermissionReq {

    private final long userId;
    private final String appId;
    private final String entityNumber;
    private final String permItemId;

    public CheckPermissionReq(long userId, String appId, String entityNumber, String permItemId) {
        this.userId = userId;
        this.appId = appId;
        this.entityNumber = entityNumber;
        this.permItemId = permItemId;
    }

    public long getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
