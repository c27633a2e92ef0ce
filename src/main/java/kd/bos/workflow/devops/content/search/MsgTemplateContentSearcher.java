/*
 * Searches localized message template text for the keyword and reports which language versions
 * matched. Each row of the localized template table becomes a SearchItem with at most one
 * location, and that location carries the row's language id. makeLocationDesc then renders the
 * matched languages after a bracketed tag.
 */
package kd.bos.workflow.devops.content.search;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devops.content.util.SearchUtil;

import org.apache.commons.collections.CollectionUtils;

public class MsgTemplateContentSearcher implements ContentSearcher {

    private static final String MSG_TEMPLATE = "msg_template";

    private Map<String, String> fieldMap;

    private ResourceType resourceType;

    public MsgTemplateContentSearcher(ResourceType resourceType) {
        this.resourceType = resourceType;
        this.fieldMap = new HashMap<>(16);
        fieldMap.put("fmsgtemplate", ResManager.loadKDString("消息模板内容", "MsgTemplateContentSearcher_0", "bos-wf-devops"));
    }

    @Override
    public SearchItem convert(Row data, String keyword) {
        long fid = SearchUtil.parselong(data.get("fid"));
        // Column values that are not strings become empty strings, so a null template records no
        // location.
        String fname = data.get("fname") instanceof String ? String.valueOf(data.get("fname")) : "";
        String flang = data.get("flocaleid") instanceof String ? String.valueOf(data.get("flocaleid")) : "";
        String fmsgtemplate = data.get("fmsgtemplate") instanceof String ? String.valueOf(data.get("fmsgtemplate")) : "";
        SearchItem searchItem = new SearchItem(resourceType, fid, fname, keyword);
        // The match is checked again in Java with a plain contains on the template text.
        addLocation(searchItem, flang, fmsgtemplate);
        return searchItem;
    }

    @Override
    public String getQuerySql(String keyword) {
        return "select fid, fname, flocaleid, fmsgtemplate from t_msg_template_l where fmsgtemplate like ?";
    }

    @Override
    public Map<String, String> getFieldMap() {
        return Collections.unmodifiableMap(fieldMap);
    }

    /**
     * Null or empty locations give an empty string; otherwise the output is the tag followed by
     * the languages, e.g. languages zh_CN and en_US give tag【zh_CN；en_US】.
     */
    @Override
    public String makeLocationDesc(List<Map<String, Object>> locations) {
        StringBuilder builder = new StringBuilder();
        if (CollectionUtils.isEmpty(locations)) {
            return builder.toString();
        }
        appendLocations(locations, builder);
        return builder.toString();
    }

    private void appendLocations(List<Map<String, Object>> locations, StringBuilder builder) {
        if (CollectionUtils.isEmpty(locations)) {
            return;
        }
        // makeLocationDesc always passes a fresh builder, so this CRLF separator applies only when
        // the helper is given a builder that already holds text.
        if (builder.length() > 0) {
            builder.append("\r\n");
        }
        builder.append(getMsgTplTag());
        for (int i = 0; i < locations.size(); i++) {
            if (i > 0) {
                builder.append("；");
            }
            Map<String, Object> location = locations.get(i);
            // A null entry still receives its separator but adds no language text.
            if (location != null) {
                builder.append(location.get("lang"));
            }
        }
        builder.append("】");
    }

    private String getMsgTplTag() {
        String tag = ResManager.loadKDString("消息模板内容", "MsgTemplateContentSearcher_0", "bos-wf-devops");
        return String.format("%1$s【", tag);
    }

    /**
     * Adds at most one location. Its fieldNumber and fieldName match the field map entry, and lang
     * records which localized row held the keyword.
     */
    private void addLocation(SearchItem searchItem, String lang, String msgtemplate) {
        String keyword = searchItem.getKeyword();
        if (StringUtils.contains(msgtemplate, keyword)) {
            Map<String, Object> location = new HashMap<>(16);
            location.put("fieldNumber", "fmsgtemplate");
            location.put("fieldName", ResManager.loadKDString("消息模板内容", "MsgTemplateContentSearcher_0", "bos-wf-devops"));
            location.put("lang", lang);
            searchItem.addLocation(location);
        }
    }
}
