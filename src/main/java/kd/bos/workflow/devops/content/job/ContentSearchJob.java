/*
 * Runs one keyword search over workflow resources and tracks its progress for display. run clears
 * earlier match results for the meta type, then passes the job to each selected ResourceType,
 * whose search calls incCheckedCount and incMatchedCount for each row, and finally sets COMPLETE.
 * The phase and current resource type are volatile and the counters are atomic, so other threads
 * can read progress while the search runs.
 */
package kd.bos.workflow.devops.content.job;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devops.content.search.ResourceType;
import kd.bos.workflow.devops.content.util.SearchUtil;
import kd.bos.workflow.engine.MultiLangEnumBridge;

public class ContentSearchJob {

    public static final ContentSearchFactory FACTORY = new ContentSearchFactory();

    private final long jobOwnerId;

    private final String title;

    private final String keyword;

    private final String pageId;

    private final String metaType;

    /**
     * Name of the user who started the job: a new job takes it from the request context, and a
     * restored job reads it from the parameter map.
     */
    private final String user;

    /**
     * Fixed at construction: the single type named by metaType, or every type when metaType is
     * empty.
     */
    private final List<ResourceType> resourceTypes;

    private volatile Phase phase;

    private volatile ResourceType resourceType;

    private final AtomicLong total = new AtomicLong(0L);

    private final AtomicLong checked = new AtomicLong(0L);

    private final AtomicLong matched = new AtomicLong(0L);

    public ContentSearchJob(long jobOwnerId, String title, String pageId, String metaType, String keyword) {
        this.jobOwnerId = jobOwnerId;
        this.pageId = pageId;
        this.title = title;
        this.metaType = metaType;
        this.keyword = keyword;
        this.user= RequestContext.get().getUserName();
        // Must come after metaType is assigned, because getResourceTypes reads that field.
        this.resourceTypes=getResourceTypes();
    }

    public ContentSearchJob(String title, Map<?, ?> params) {
        this.pageId= SearchUtil.trim(params.get("pageId"));
        this.keyword=SearchUtil.trim(params.get("keyword"));
        this.metaType= SearchUtil.trim(params.get("metaType"));
        this.jobOwnerId = SearchUtil.parselong(params.get("jobOwnerId"));
        this.title= title;
        this.user=SearchUtil.trim(params.get("uuser"));
        this.resourceTypes=getResourceTypes();
    }

    public static ContentSearchFactory getFACTORY() {
        return FACTORY;
    }

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getJobOwnerId() {
        return jobOwnerId;
    }

    /**
     * Old results are cleared before new ones are written, and COMPLETE is set only after every
     * type finishes; an exception leaves the earlier phase in place.
     */
    public void run() {
        deleteHistory();
        doSearch();
        markComplete();
    }


    private void setPhase(Phase phase) {
        this.phase = phase;
    }

    private void deleteHistory() {
        setPhase(Phase.DELETE_HISTORY);
        SearchUtil.clearMatchResultTable(metaType);
    }

    private void doSearch() {
        for (ResourceType resourceType : resourceTypes) {
            setPhase(Phase.SEARCH_RESOURCE);
            this.resourceType = resourceType;
            resourceType.search(this);
        }
    }

    private void markComplete() {
        setPhase(Phase.COMPLETE);
    }

    private List<ResourceType> getResourceTypes() {
        if (StringUtils.isEmpty(metaType)) {
            return Arrays.asList(ResourceType.values());
        }
        // valueOf needs an exact constant name: "msg_template" selects one type, while
        // "MSG_TEMPLATE" throws IllegalArgumentException.
        return Collections.singletonList(ResourceType.valueOf(metaType));
    }


    public void incCheckedCount() {
        checked.incrementAndGet();
    }


    public void incMatchedCount() {
        matched.incrementAndGet();
    }

    /**
     * Fills the pattern with the user, keyword, checked, total and matched counts, and ends with
     * CRLF so the completion message starts on a new line.
     */
    private String getMainSummary() {
        return String.format(ResManager.loadKDString("%1$s正在使用关键词【%2$s】检索资源，%3$s/%4$s， 匹配：%5$s",
                        "ContentSearchJob_0", "bos-wf-devops"),
                this.user, keyword, checked.get(), total, matched.get()) + "\r\n";
    }
    /**
     * Each phase renders the text for its stage: a fixed cleanup message, the live counter
     * summary, or that summary followed by a completion message.
     */
    private enum Phase {

        DELETE_HISTORY {
            @Override
            String generateSummary(ContentSearchJob job) {
                return new MultiLangEnumBridge("正在清理历史内容检索结果。", "ContentSearchJob_1", "bos-wf-devops")
                        .loadKDString();
            }
        },

        SEARCH_RESOURCE {
            @Override
            String generateSummary(ContentSearchJob job) {
                return job.getMainSummary();
            }
        },

        COMPLETE {
            @Override
            String generateSummary(ContentSearchJob job) {
                String msg = new MultiLangEnumBridge("流程内容检索完成。", "ContentSearchJob_2",
                        "bos-wf-devops").loadKDString();
                return job.getMainSummary() + msg;
            }
        };

        abstract String generateSummary(ContentSearchJob job);

    }
}
