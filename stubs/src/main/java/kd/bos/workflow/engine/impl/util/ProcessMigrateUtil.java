// Stand-in for the host workflow engine's migration analysis: checks a migrated package against the data here.
package kd.bos.workflow.engine.impl.util;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseData;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseDataDetail;
import kd.bos.workflow.engine.impexp.model.BaseDataErrorType;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;

/**
 * A package lists the base data its process refers to under "baseDatas" ({"entityNumber", "id", "number"}).
 * Each is looked up here by id, then by number.
 */
public final class ProcessMigrateUtil {

    /**
     * The faults of each package's process. Every abnormal base data is added to abnormalBaseDatas; those
     * found under another id also to its holder.
     */
    public static List<AbnormalBaseDataDetail> processMigratedDataAnalysis(List<ImportFileInfo> infos,
            List<AbnormalBaseData> abnormalBaseDatas, IDInconsistentBaseData idInconsistentBaseData,
            NumberInconsistentBaseData numberInconsistentBaseData) {
        List<AbnormalBaseDataDetail> details = new ArrayList<>();
        for (ImportFileInfo info : infos) {
            String proc = info.getProcNumber();
            if (StringUtils.isBlank(info.getEntraBill())) {
                details.add(new AbnormalBaseDataDetail(proc, BaseDataErrorType.METADATAERROR, "the process names no bill"));
            }
            JSONArray refs = JSON.parseObject(info.getContent()).getJSONArray("baseDatas");
            for (int i = 0; refs != null && i < refs.size(); i++) {
                JSONObject ref = refs.getJSONObject(i);
                String entity = ref.getString("entityNumber");
                String id = ref.getString("id");
                String number = ref.getString("number");
                String name = entity + " " + number + " (id " + id + ")";
                if (DataStore.columns(DataStore.tableOf(entity)).isEmpty()) {
                    details.add(new AbnormalBaseDataDetail(proc, BaseDataErrorType.METADATAERROR, "unknown entity " + entity));
                    continue;
                }
                DynamicObject byId = QueryServiceHelper.queryOne(entity, "id,number",
                        new QFilter[] {new QFilter("id", "=", Long.valueOf(id))});
                if (byId != null) {
                    if (number != null && !number.equals(byId.getString("number"))) {
                        AbnormalBaseData baseData = new AbnormalBaseData(id, null);
                        abnormalBaseDatas.add(baseData);
                        details.add(new AbnormalBaseDataDetail(proc, BaseDataErrorType.NUMBERINCONSISTENT,
                                name + " has the number " + byId.getString("number") + " here"));
                    }
                    continue;
                }
                DynamicObjectCollection byNumber = QueryServiceHelper.query(entity, "id",
                        new QFilter[] {new QFilter("number", "=", number)});
                if (byNumber.size() == 1) {
                    AbnormalBaseData baseData = new AbnormalBaseData(id, byNumber.get(0).get("id"));
                    abnormalBaseDatas.add(baseData);
                    idInconsistentBaseData.add(baseData);
                    details.add(new AbnormalBaseDataDetail(proc, BaseDataErrorType.IDINCONSISTENT,
                            name + " has the id " + baseData.getLocalId() + " here"));
                } else {
                    abnormalBaseDatas.add(new AbnormalBaseData(id, null));
                    details.add(byNumber.isEmpty()
                            ? new AbnormalBaseDataDetail(proc, BaseDataErrorType.BASEDATANOTEXIST, name + " does not exist")
                            : new AbnormalBaseDataDetail(proc, BaseDataErrorType.MUTISAMENUMBER,
                                    name + ": " + byNumber.size() + " rows have this number"));
                }
            }
        }
        return details;
    }
}
