/*
 * Searches enabled business flow definitions whose stored content contains the keyword. The query
 * joins the byte array table to process definitions and keeps rows of type BizFlow. It leaves one
 * LIKE placeholder, which ResourceType.search fills with the keyword wrapped in percent signs. Row
 * conversion and location text are delegated to the shared process definition utility.
 */
package kd.bos.workflow.devops.content.search;

import com.tongtech.backport.java.util.Collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.devops.content.util.ProcDefinitionContentSearchUtil;

public class BpmProcDefinitionContentSearcher implements ContentSearcher {

    private static final Log logger = LogFactory.getLog(BpmProcDefinitionContentSearcher.class);

    /**
     * Nothing is ever added to this map, so getFieldMap returns an empty read-only view.
     */
    private Map<String, String> fieldMap;

    private ResourceType resourceType;

    public BpmProcDefinitionContentSearcher(ResourceType resourceType) {
        this.resourceType = resourceType;
        this.fieldMap = new HashMap<>(16);
    }

    @Override
    public SearchItem convert(Row data, String keyword) {
        return ProcDefinitionContentSearchUtil.convert(data, keyword, resourceType);
    }

    @Override
    public String getQuerySql(String keyword) {
        // The keyword argument is not used here; the single question mark is the only bound
        // parameter.
        StringBuilder querysql = new StringBuilder("select de.fid, de.fkey, ge.fcontent")
                .append(" from t_wf_gebytearray ge left join t_wf_procdef de on ge.fid = de.fresourceid")
                .append(" where de.fenable = 'enable' and ftype = 'BizFlow' and ftype != 'NoCodeFlow' and ge.fcontent like ?");
        return querysql.toString();
    }

    @Override
    public Map<String, String> getFieldMap() {
        return Collections.unmodifiableMap(fieldMap);
    }

    @Override
    public String makeLocationDesc(List<Map<String, Object>> locations) {
        return ProcDefinitionContentSearchUtil.makeLocationDesc(locations);
    }

}
