/*
 * Holds one resource that the keyword hit, with the list of places it was found, and turns it into
 * a row of values for storage. A searcher creates the item and records locations, either directly
 * or by checking a row column. The item counts as matched once any location is added. values()
 * also builds a location description truncated to 80 characters and a JSON tag of all locations,
 * and stamps the current user and date.
 */
package kd.bos.workflow.devops.content.search;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.devops.content.util.SearchUtil;
import kd.bos.workflow.exception.WFException;

public class SearchItem {

    private static final Log logger = LogFactory.getLog(SearchItem.class);
    /**
     * Generated once per instance from the platform id service; values() does not include it.
     */
    private final long id = ID.genLongId();

    private final ResourceType resourceType;

    private final Object resourceId;

    private final Object resourceName;

    private final List<Map<String, Object>> locations;

    private boolean matched;

    private final String keyword;

    public SearchItem(ResourceType resourceType, Object resourceId, Object resourceName,
                      String keyword) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.locations = new ArrayList<>();
        this.matched = false;
        this.keyword = keyword;
    }


    /**
     * Any call marks the item matched, even with an empty map, so callers add a location only
     * after confirming a hit.
     */
    public void addLocation(Map<String, Object> location) {
        locations.add(location);
        matched = true;
    }


    /**
     * When the column value, read through SearchUtil.trim, is non-empty and contains the keyword,
     * this records the field code and its display name from the searcher's field map and returns
     * true.
     */
    public boolean addLocation(Row data, String fieldNumber) {
        String s = SearchUtil.trim(data.get(fieldNumber));
        if (StringUtils.isNotEmpty(s) && s.contains(keyword)) {
            Map<String, Object> location = new HashMap<>();
            location.put("fieldNumber", fieldNumber);
            location.put("fieldName", resourceType.searcher().getFieldMap().get(fieldNumber));
            addLocation(location);
            return true;
        }
        return false;
    }

    public String getLocationDesc() {
        // The description comes from a new searcher of this item's resource type, so each type
        // formats its own text.
        String desc = resourceType.searcher().makeLocationDesc(locations);
        return SearchUtil.truncate(desc, 80);
    }

    public Map<String, Object> values() {
        Map<String, Object> searchItem = new HashMap<>(16);
        searchItem.put("resource_type", this.resourceType.name());
        searchItem.put("resourceid", this.resourceId);
        searchItem.put("resourcename", this.resourceName);
        searchItem.put("status","D");
        searchItem.put("location", getLocationDesc());
        searchItem.put("location_tag", makeLocationTag());
        searchItem.put("keyword", this.keyword);
        searchItem.put("username", RequestContext.get().getUserName());
        searchItem.put("opdate", new Date(System.currentTimeMillis()));
        return searchItem;
    }

    /**
     * Serializes the locations as pretty-printed JSON. Text longer than 1000 characters stops the
     * search with a WFException naming the keyword, the resource title, and the resource's key
     * (process definitions, looked up in wf_processdefinition) or its number (other types). A
     * serialization failure is logged and an empty string is returned.
     */
    private String makeLocationTag() {
        ObjectMapper mapper = new ObjectMapper();
        String tags ="";
        try {
            tags = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(locations);
            if(tags.length()>1000){
                String multi =
                        ResManager.loadKDString("根据关键词【%1$s】检索%2$s【%3$s】命中的位置过多，已终止检索，请重新调整关键词以使命中位置信息更精确。",
                        "SearchItem_0", "bos-wf-devops");
                QFilter qFilter = new QFilter("id", "=", this.resourceId);
                DynamicObject obj;
                String tips = "";
                if (StringUtils.equals("wf_processdefinition", resourceType.name()) || StringUtils.equals("bpm_processdefinition", resourceType.name())){
                    obj = QueryServiceHelper.queryOne("wf_processdefinition", "key", new QFilter[]{qFilter});
                    tips = String.format(multi,keyword,resourceType.getTitle(),obj.get("key"));
                }else{
                    obj = QueryServiceHelper.queryOne(resourceType.name(), "number", new QFilter[]{qFilter});
                    tips = String.format(multi,keyword,resourceType.getTitle(),obj.get("number"));
                }
                throw  new WFException(tips);
            }
        } catch (JsonProcessingException e) {
            logger.error(e);
        }
        return tags;
    }

    public boolean isMatched() {
        return matched;
    }

    public Object getResourceId() {
        return this.resourceId;
    }

    public String getKeyword() { return this.keyword; }
}
