/*
 * Scheduled task that reads the owner id, resource type, keyword and page id from the task
 * parameters, looks up the title for the resource type, and then builds and runs the content
 * search job on the calling thread.
 */
package kd.bos.workflow.devops.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.devops.content.job.ContentSearchFactory;
import kd.bos.workflow.devops.content.job.ContentSearchJob;
import kd.bos.workflow.devops.content.search.ResourceType;
import kd.bos.workflow.devops.content.util.SearchUtil;

public class ContentSearchTask extends AbstractTask
{
    public void execute(RequestContext requestContext, Map<String, Object> paramsMap) throws KDException
    {
        long jobOwnerId = SearchUtil.parselong(paramsMap.get("jobOwnerId"));
        String resourceType = SearchUtil.trim(paramsMap.get("resourceType"));
        String keyword = SearchUtil.trim(paramsMap.get("keyword"));
        String pageId = SearchUtil.trim(paramsMap.get("pageId"));
        // The trimmed resourceType must match a ResourceType constant name, otherwise valueOf
        // throws.
        String title = ResourceType.valueOf(resourceType).getTitle();
        ContentSearchJob job = ContentSearchFactory.createJob(jobOwnerId,title,pageId,resourceType,keyword);
        job.run();
    }
}
