/*
 * Searches event subscriptions for the keyword in their service configuration or failure
 * notification text, and reports each hit by id and number.
 */
package kd.bos.workflow.devops.content.search;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.devops.content.util.SearchUtil;

public class EvtSubscriptionContentSearcher implements ContentSearcher {

    /**
     * Maps the two searched column codes to localized display names, which SearchItem looks up
     * when it records a location.
     */
    private Map<String, String> fieldMap;

    private ResourceType resourceType;

    public EvtSubscriptionContentSearcher(ResourceType resourceType) {
        this.resourceType = resourceType;
        this.fieldMap = new HashMap<>(16);
        fieldMap.put("fserviceconfig", ResManager.loadKDString("服务参数", "EvtSubscriptionContentSearcher_0", "bos-wf-devops"));
        fieldMap.put("ferrornotify", ResManager.loadKDString("失败时通知", "EvtSubscriptionContentSearcher_1", "bos-wf-devops"));
    }

    @Override
    public SearchItem convert(Row data, String keyword) {
        long fid = SearchUtil.parselong(data.get("fid"));
        Object fnumber = data.get("fnumber");
        SearchItem searchItem = new SearchItem(resourceType, fid, fnumber, keyword);
        // Each column is checked separately, so a row matching in both records two locations; if
        // neither column contains the keyword, the item stays unmatched and the search skips it.
        searchItem.addLocation(data, "fserviceconfig");
        searchItem.addLocation(data, "ferrornotify");
        return searchItem;
    }

    @Override
    public String getQuerySql(String keyword) {
        StringBuilder builder = new StringBuilder("select fid, fnumber, fserviceconfig, ferrornotify");
        builder.append(" from t_evt_subscription");
        // Two placeholders, so the search binds the same wrapped keyword to both columns.
        builder.append(" where fserviceconfig like ? or ")
                .append("ferrornotify like ?");
        return builder.toString();
    }

    @Override
    public Map<String, String> getFieldMap() {
        return Collections.unmodifiableMap(fieldMap);
    }

}
