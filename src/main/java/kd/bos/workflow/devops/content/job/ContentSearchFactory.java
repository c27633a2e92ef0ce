/*
 * Builds content search jobs, either new from explicit arguments or restored from a title plus a
 * parameter map, and reports the job type string.
 */
package kd.bos.workflow.devops.content.job;

import java.util.Map;

public class ContentSearchFactory {

    public static ContentSearchJob createJob(long jobOwnerId, String title, String pageId, String metaType, String keyword) {
        return new ContentSearchJob( jobOwnerId, title, pageId,metaType, keyword);
    }

    public String getType() {
        return "WF_CONTENT_SEARCH";
    }

    public ContentSearchJob restore(String title, Map<?, ?> params) {
        return new ContentSearchJob(title, params);
    }

}
