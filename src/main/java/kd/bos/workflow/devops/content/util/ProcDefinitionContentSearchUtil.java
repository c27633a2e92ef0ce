/*
 * Turns one stored process-definition row into a SearchItem that lists the shapes whose JSON
 * contains the search keyword, and renders such a list as a short text. convert parses the row's
 * JSON content, walks the top-level childShapes array, and hands each shape to parseNumberAndName.
 * That method records a location map through addLocation when the shape's JSON contains the
 * keyword. makeLocationDesc later reads those maps back by the same keys ("id", "name", "type",
 * "isNode"). It splits them into a node section and a link section.
 */
package kd.bos.workflow.devops.content.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.devops.content.search.ResourceType;
import kd.bos.workflow.devops.content.search.SearchItem;

import org.apache.commons.collections.CollectionUtils;

public class ProcDefinitionContentSearchUtil {

    private static final Log logger = LogFactory.getLog(ProcDefinitionContentSearchUtil.class);

    /**
     * Reads the columns fid, fkey and fcontent from the row and always returns the item. The item
     * has no locations when the content cannot be parsed or has no childShapes array, and a
     * failing shape is logged and skipped, not thrown.
     */
    public static SearchItem convert(Row data, String keyword, ResourceType resourceType) {
        // 解析定义数据
        long id = SearchUtil.parselong(data.get("fid"));
        // A null column becomes the text "null", which parses to a JSON null node rather than Java
        // null; its childShapes lookup then fails the ArrayNode test below and the item is
        // returned empty.
        String jsonStr = String.valueOf(data.get("fcontent"));

        // 解析定义关联信息
        Object resourceNumber = data.get("fkey");
        SearchItem searchItem = new SearchItem(resourceType, id, resourceNumber, keyword);

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode jsonNode = null;

        try {
            // 解析流程定义内容
            jsonNode = objectMapper.readTree(jsonStr);
        } catch (Exception e) {
            // On a parse failure jsonNode stays null and the null check below returns the empty
            // item.
            logger.error("parse model error!", e);
        }

        if (jsonNode == null) {
            return searchItem;
        }

        ArrayNode allNodesAndSequences;
        // The instanceof test is also false when childShapes is absent, so no separate null check
        // is needed.
        if (jsonNode.get("childShapes") instanceof ArrayNode) {
            allNodesAndSequences = (ArrayNode) jsonNode.get("childShapes");
        } else {
            return searchItem;
        }

        for (JsonNode node : allNodesAndSequences) {
            if (node == null) {
                continue;
            }

            try {
                // A shape without properties throws a NullPointerException on the next lookups;
                // the catch below confines that to this one shape.
                JsonNode properties = node.get("properties");
                String nodeType = getNodeType(node);

                JsonNode nameNode = properties.get("name");
                // Jackson's textValue returns null for non-text values, so name or number can
                // still be null here.
                String name = nameNode != null ? nameNode.textValue() : "";

                JsonNode numberNode = properties.get("number");
                String number = numberNode != null ? numberNode.textValue() : "";

                // Only the stencil id SequenceFlow marks a link; every other type, including the
                // empty type from getNodeType, is stored as a node.
                if (StringUtils.equals("SequenceFlow", nodeType)) {
                    parseNumberAndName(searchItem, number, name, nodeType, false, node);
                } else {
                    parseNumberAndName(searchItem, number, name, nodeType, true, node);
                }
            } catch (Exception e) {
                logger.error("parse node error!", e);
            }
        }
        return searchItem;
    }

    /**
     * Matches against the whole pretty-printed shape, so a keyword found in any property, the
     * stencil id or a nested value records the shape; number and name only label the hit.
     */
    private static void parseNumberAndName(
            SearchItem searchItem, String nodeNumber, String nodeName,
            String type, boolean isNode, JsonNode node) {
        String keyword = searchItem.getKeyword();
        String nodeJsonStr = node.toPrettyString();

        if (StringUtils.contains(nodeJsonStr, keyword)) {
            addLocation(searchItem, nodeNumber, nodeName, type, isNode);
        }
    }

    /**
     * Returns an empty string when the stencil or its id is missing.
     */
    private static String getNodeType(JsonNode node) {
        JsonNode stencil = node.get("stencil");
        if (stencil == null) {
            return "";
        }

        JsonNode id = stencil.get("id");
        if (id == null) {
            return "";
        }

        return id.textValue();
    }

    /**
     * The shape's number is stored under the "id" key; makeLocationDesc falls back to it when the
     * name is empty.
     */
    private static void addLocation(SearchItem searchItem, Object nodeId, String nodeName,
            String type, boolean isNode) {
        Map<String, Object> location = new HashMap<>(16);
        location.put("id", nodeId);
        location.put("name", nodeName);
        location.put("type", type);
        location.put("isNode", isNode);
        searchItem.addLocation(location);
    }

    /**
     * Example: locations for nodes A and B and one link L give "<node label>【A；B】", a CRLF, then
     * "<link label>【L】".
     */
    public static String makeLocationDesc(List<Map<String, Object>> locations) {
        // 初始化
        List<Map<String, Object>> nodeLocations = new ArrayList<>();
        List<Map<String, Object>> linkLocations = new ArrayList<>();
        StringBuilder desc = initDesc(locations, nodeLocations, linkLocations);

        // 拼接节点描述
        appendNodesDesc(nodeLocations, desc);

        // 拼接连线描述
        appendLinksDesc(linkLocations, desc);

        return desc.toString();
    }

    private static StringBuilder initDesc(List<Map<String, Object>> locations,
                List<Map<String, Object>> nodeLocations,
                List<Map<String, Object>> linkLocations) {
        StringBuilder desc = new StringBuilder();

        // 把节点和连线分开处理
        for (Map<String, Object> location : locations) {
            // A missing or non-Boolean isNode value puts the location in the link list.
            boolean isNode = location.get("isNode") instanceof Boolean ? (Boolean) location.get("isNode") : false;

            if (isNode) {
                nodeLocations.add(location);
            } else {
                linkLocations.add(location);
            }
        }
        // The builder comes back empty, so the first section written gets no leading line break.
        return desc;
    }

    private static void appendNodesDesc(List<Map<String, Object>> nodeLocations, StringBuilder desc) {
        if (CollectionUtils.isEmpty(nodeLocations)) {
            return;
        }

        // Only the link section can reach this with text already present, so the CRLF separates
        // the two sections.
        if (desc.length() > 0) {
            desc.append("\r\n");
        }
        // 节点【n1；n2；n3】
        desc.append(getNodeTag());
        appendNodeDesc(nodeLocations, desc);
        desc.append("】");
    }

    private static void appendLinksDesc(List<Map<String, Object>> linkLocations, StringBuilder desc) {
        if (CollectionUtils.isEmpty(linkLocations)) {
            return;
        }

        if (desc.length() > 0) {
            desc.append("\r\n");
        }
        // 连线【l1；l2；l3】
        desc.append(getLinkTag());
        appendNodeDesc(linkLocations, desc);
        desc.append("】");
    }

    private static void appendNodeDesc(List<Map<String, Object>> nodeLocations, StringBuilder desc) {
        for (int i = 0; i < nodeLocations.size(); i++) {
            if (i > 0) {
                desc.append("；");
            }

            Map<String, Object> nodeLocation = nodeLocations.get(i);
            if (nodeLocation == null) {
                continue;
            }

            // Non-String values count as empty; when both name and id are empty the entry adds
            // nothing, but the separator before it is still written.
            String name = nodeLocation.get("name") instanceof String ? String.valueOf(nodeLocation.get("name")) : "";
            String nodeId = nodeLocation.get("id") instanceof String ? String.valueOf(nodeLocation.get("id")) : "";

            if (StringUtils.isNotEmpty(name)) {
                desc.append(name);
            } else if (StringUtils.isNotEmpty(nodeId)) {
                desc.append(nodeId);
            }
        }
    }

    private static String getNodeTag() {
        // Loads the localized label by resource key, falling back to the literal given, and
        // appends the opening bracket closed by the caller.
        String tag = ResManager.loadKDString("节点", "WfModelContentSearcher_0", "bos-wf-devops");
        return String.format("%1$s【", tag);
    }

    private static String getLinkTag() {
        String tag = ResManager.loadKDString("连线", "WfModelContentSearcher_1", "bos-wf-devops");
        return String.format("%1$s【", tag);
    }
}
