// Stand-in for the host workflow's permission request builder.
package kd.bos.workflow.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public class PermissionReqBuilder {

    /** the workflow application */
    private static final String WF_APP_ID = "a479ec06000000ac";
    /** the view (query) permission item */
    private static final String PERM_VIEW = "47150e89000000ac";

    private long userId;
    private String appId;
    private String entityNumber;
    private String permItemId;

    public static PermissionReqBuilder builder() {
        return new PermissionReqBuilder();
    }

    /** The current user in the workflow application. */
    public PermissionReqBuilder common() {
        this.userId = RequestContext.get().getCurrUserId();
        this.appId = WF_APP_ID;
        return this;
    }

    public PermissionReqBuilder setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        return this;
    }

    public PermissionReqBuilder view() {
        this.permItemId = PERM_VIEW;
        return this;
    }

    public CheckPermissionReq build() {
        return new CheckPermissionReq(userId, appId, entityNumber, permItemId);
    }
}
