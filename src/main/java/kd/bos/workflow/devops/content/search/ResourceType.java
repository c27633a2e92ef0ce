/*
 * Lists the resource kinds that can be searched; each kind supplies its own searcher and localized
 * title, and all of them share one search loop for a job. search asks the searcher for SQL, binds
 * one wrapped keyword per placeholder and queries the workflow database. It counts every row as
 * checked, writes only matched items through a batch writer, and counts each of those as matched.
 */
package kd.bos.workflow.devops.content.search;

import java.util.Arrays;
import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.workflow.devops.content.MatchItemBatchWriter;
import kd.bos.workflow.devops.content.job.ContentSearchJob;

public enum ResourceType {

    wf_processdefinition {
        @Override
        public ContentSearcher searcher() {
            return new WfProcDefinitionContentSearcher(this);
        }
        @Override
        public String getTitle() {
            return ResManager.loadKDString("工作流", "ResourceType_0", "bos-wf-devops");
        }
    },


    bpm_processdefinition {
        @Override
        public ContentSearcher searcher() {
            return new BpmProcDefinitionContentSearcher(this);
        }
        @Override
        public String getTitle() {
            return ResManager.loadKDString("业务流", "ResourceType_3", "bos-wf-devops");
        }
    },

    msg_template {
        @Override
        public ContentSearcher searcher() {
            return new MsgTemplateContentSearcher(this);
        }
        @Override
        public String getTitle() {
            return ResManager.loadKDString("消息模板", "ResourceType_1", "bos-wf-devops");
        }
    },

    evt_subscription {
        @Override
        public ContentSearcher searcher() {
            return new EvtSubscriptionContentSearcher(this);
        }
        @Override
        public String getTitle() {
            return ResManager.loadKDString("事件订阅", "ResourceType_2", "bos-wf-devops");
        }
    };


    public abstract ContentSearcher searcher();


    public abstract String getTitle();
    public void search(ContentSearchJob job) {
        ContentSearcher searcher = searcher();
        String keyword = job.getKeyword();
        String querySql = searcher.getQuerySql(keyword);
        Object[] params = likeParams(querySql, keyword);

        // try-with-resources closes the DataSet even when conversion or writing throws; a null
        // DataSet ends the search with nothing counted.
        try (DataSet ds = DB.queryDataSet("contentSearch", DBRoute.workflow, querySql, params)) {
            if (ds == null)
                return;
            Iterator<Row> iterator = ds.iterator();
            // The writer receives only matched items and is flushed once, after the last row.
            MatchItemBatchWriter writer = new MatchItemBatchWriter(10);
            while (iterator.hasNext()) {
                job.incCheckedCount();
                // A new searcher is built for each row, and conversion uses the job's keyword, the
                // same text that was bound to the query.
                SearchItem item = searcher().convert(iterator.next(), job.getKeyword());
                if (!item.isMatched())
                    continue;
                writer.write(item);
                job.incMatchedCount();
            }
            writer.flush();
        }
    }

    /**
     * Counts every question mark in the SQL and fills that many slots with %keyword%, so two
     * placeholders and keyword "abc" give ["%abc%", "%abc%"].
     */
    private static Object[] likeParams(String sql, String keyword) {
        int count = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') {
                count++;
            }
        }
        Object[] params = new Object[count];
        Arrays.fill(params, "%" + keyword + "%");
        return params;
    }

}
