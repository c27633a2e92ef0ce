/*
 * Stores batches of SearchItem in the wf_content_search entity. Each item's values map becomes a
 * new DynamicObject, with each key set as a field name, and the whole batch goes to the log store
 * in one LogORM insert. The batching itself comes from BatchWriter.
 */
package kd.bos.workflow.devops.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logorm.LogORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.devops.content.search.SearchItem;

public class MatchItemBatchWriter extends BatchWriter<SearchItem> {

    private static final String CONTENT_SEARCH = "wf_content_search";
    
    public MatchItemBatchWriter(int batchSize) {
        super(batchSize);
    }

    @Override
    protected void flushBatch(List<SearchItem> dataList) {
        List<Map<String, Object>> params = new ArrayList<>(dataList.size());
        
        for (SearchItem searchItem :dataList) {
            params.add(searchItem.values());
        }
        // An empty batch makes no insert call.
        if (params.size() > 0) {
            saveResults(params);
        }
    }
    
    /**
     * Each map key must name a field of wf_content_search, since it is passed directly to set on
     * the new object.
     */
    private void saveResults(List<Map<String, Object>> params) {
        List<DynamicObject> insertObj = new ArrayList<>(params.size());
        for (Map<String, Object> param : params) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(CONTENT_SEARCH);
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                obj.set(entry.getKey(), entry.getValue());
            }
            insertObj.add(obj);
        }
        LogORM logORM = LogORM.create();
        logORM.insert(insertObj);
    }
}
