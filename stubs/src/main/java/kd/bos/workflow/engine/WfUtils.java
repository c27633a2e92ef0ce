// Stand-in for the workflow engine's utilities: emptiness checks, stack traces, op logs, users, bills and apps.
package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;

public class WfUtils {

    /** Null (its callers pass numbers). */
    public static boolean isEmpty(Object obj) {
        return obj == null;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Null, or no language holds a non-blank text. */
    public static boolean isEmpty(ILocaleString str) {
        return str == null || str.values().stream().allMatch(StringUtils::isBlank);
    }

    public static boolean isNotEmpty(ILocaleString str) {
        return !isEmpty(str);
    }

    public static boolean isEmptyForMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyForMap(Map<?, ?> map) {
        return !isEmptyForMap(map);
    }

    public static boolean isEmptyForCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmptyForCollection(Collection<?> collection) {
        return !isEmptyForCollection(collection);
    }

    public static String getExceptionStacktrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static Date now() {
        return new Date();
    }

    /** Writes an operation log of the entity under the app the entity belongs to. */
    public static void addOpLog(String entityNumber, String opKey, String opName, MultiLangEnumBridge opDesc) {
        DynamicObject entity = QueryServiceHelper.queryOne("bos_entityobject", "bizappid",
                new QFilter[] {new QFilter("number", "=", entityNumber)});
        writeOpLog(entity == null ? null : entity.getString("bizappid"), entityNumber, opName,
                opDesc.loadKDString());
    }

    public static void addOpLogByAppId(String appId, String entityNumber, String opKey, MultiLangEnumBridge opName,
            MultiLangEnumBridge opDesc) {
        writeOpLog(appId, entityNumber, opName.loadKDString(), opDesc.loadKDString());
    }

    /** The user's name, or null when there is no such user. */
    public static ILocaleString findUserName(Long userId) {
        DynamicObject user = userId == null ? null
                : QueryServiceHelper.queryOne("bos_user", "name", new QFilter[] {new QFilter("id", "=", userId)});
        return user == null ? null : user.getLocaleString("name");
    }

    /** The bill (every property) of that entity and id, or null. */
    public static DynamicObject findBusinessObject(String businessKey, String entityNumber) {
        return BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
    }

    /** "" for a valid business id (letters, digits and underscores), else the message saying what is wrong. */
    public static String validateBusinessId(String businessId) {
        if (businessId != null && businessId.matches("^[A-Za-z0-9_]+$")) {
            return "";
        }
        return ResManager.loadKDString("“业务编码”请使用字母、数字、下划线的组合方式。", "WfUtils_0", "bos-wf-engine");
    }

    /** The app the bill's entity (by its metadata id) belongs to, or null. */
    public static String getApplicationIdByBillId(String billId) {
        if (StringUtils.isBlank(billId)) {
            return null;
        }
        DynamicObject entity = QueryServiceHelper.queryOne("bos_entityobject", "bizappid",
                new QFilter[] {new QFilter("id", "=", billId)});
        return entity == null ? null : entity.getString("bizappid");
    }

    private static void writeOpLog(String appId, String entityNumber, String opName, String opDesc) {
        RequestContext rc = RequestContext.get();
        OpLogAppInfo info = new OpLogAppInfo();
        info.setUserID(rc.getCurrUserId());
        info.setOrgID(rc.getOrgId());
        info.setBizAppID(appId);
        info.setBizObjID(entityNumber);
        info.setOpTime(now());
        info.setOpName(opName);
        info.setOpDescription(opDesc);
        LogServiceHelper.addBatchLog(Collections.<AppLogInfo>singletonList(info));
    }
}
