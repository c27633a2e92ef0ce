/*
 * Consumes workflow devops queue messages and, for those typed "indictorCapture", runs indicator
 * collection for one capture group in bounded batches. onMessage dispatches the body and then
 * acknowledges the message id, so a body that is not a WFDevopsDataInfo is acknowledged and
 * dropped. A group runs only when a cache mark for it can be claimed and a distributed lock keyed
 * by the group is acquired. The mark is renewed after each batch and removed when the attempt
 * ends, and two ThreadTruck values are removed after the loop.
 */
package kd.bos.workflow.devops.statisticalanalysis.mq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.devops.cache.DevopsServiceCacheHelper;
import kd.bos.workflow.devops.statisticalanalysis.dto.WFDevopsDataInfo;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;

public class WfDevopsConsumer implements MessageConsumer {

    private final Log logger = LogFactory.getLog(WfDevopsConsumer.class);
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        if (body instanceof WFDevopsDataInfo) {
            WFDevopsDataInfo dataInfo = (WFDevopsDataInfo) body;
            consumeMessage(dataInfo);
        }
        // The ack follows dispatch, so it is reached only when consumeMessage returns normally; a
        // WFDevopsDataInfo with a null type makes the String switch throw NullPointerException
        // before this line.
        acker.ack(messageId);
    }

    private void consumeMessage(WFDevopsDataInfo dataInfo) {
        String type = dataInfo.getType();
        switch (type) {
            case "indictorCapture":
                captureIndicatorInfos((Map<String, Object>) dataInfo.getData());
                break;
            default:
                break;
        }
    }

    private void captureIndicatorInfos(Map<String, Object> captureGroupMap) {
        String group = (String) captureGroupMap.get("group");
        if(WfUtils.isEmpty(group)) {
            logger.info("WfDevopsConsumer_group is null");
            return;
        }

        // With the groups model on, a live "noGroups" cache mark blocks every grouped message, so
        // a grouped capture does not overlap the ungrouped one.
        if (CaptureUtils.isEnableGroupsModel() && DevopsServiceCacheHelper.containsIndcitorsCaptureGroup("noGroups")) {
            logger.info("WfDevopsConsumer_group enable groups model, but nogroups is running, so return");
            return;
        }

        // The contains check short-circuits, so the put runs only for an unmarked group, and it
        // must return a positive count to claim the group; otherwise the message is rejected and
        // logged below.
        if(!DevopsServiceCacheHelper.containsIndcitorsCaptureGroup(group) && DevopsServiceCacheHelper.putIndcitorsCaptureGroup(group)> 0){
            try (DLock lock = DLock.create(DevopsServiceCacheHelper.getWholeKey("indcitorsCaptureGroup", group), group).fastMode()) {
                if (lock.tryLock()) {
                    List<String> numbers = (List<String>) captureGroupMap.get("numbers");

                    int allowDealDevopsIndicatorCount = WfConfigurationUtil.getAllowQueryDevopsIndicatorCount();
                    allowDealDevopsIndicatorCount = allowDealDevopsIndicatorCount > 0 ? allowDealDevopsIndicatorCount : 100000;//默认一次处理10W条数据
                    int onceDealCount = WfConfigurationUtil.getAllowOnceQueryDevopsIndicatorCount();
                    // The batch size is capped at 5000 even when configured higher, e.g. a
                    // configured 8000 becomes 5000.
                    onceDealCount = onceDealCount > 0 ? Math.min(onceDealCount, 5000) : 5000;//默认5000条数据

                    int total = 0;
                    int executeTimes = 0;
                    // Integer division: 100000 / 5000 gives 20 batches, while a limit of 1000 with
                    // batch 5000 gives 0, so the first batch already meets executeTimes >= 0 and
                    // ends the loop.
                    int maxExecuteTimes = allowDealDevopsIndicatorCount / onceDealCount;
                    logger.info(String.format("WfDevopsConsumer_要循环的次数：%s，group：%s", maxExecuteTimes, group));
                    try {
                        // The loop ends on an empty batch, on reaching maxExecuteTimes, on an
                        // exception, or once total exceeds the limit.
                        while (total <= allowDealDevopsIndicatorCount) {
                            try {
                                executeTimes++;
                                Integer dealCount = DevopsUtils.getWorkflowDevopsService().collectAndStatisticsIndicator(numbers, onceDealCount);
                                total += dealCount;
                                logger.info("当前循环次数：" + executeTimes + ";当前查询出来的数量：" + dealCount + "已处理总数量:" + total);
                                if (dealCount == 0 || executeTimes >= maxExecuteTimes) {
                                    break;
                                }
                                // 自动续期，总时间就是：缓存时间 * 最大最大执行时间
                                DevopsServiceCacheHelper.putIndcitorsCaptureGroup(group);
                            } catch (Exception e) {
                                // Only the exception message is logged; the loop stops and both
                                // finally blocks still run.
                                logger.info(e.getMessage());
                                break;
                            }
                        }
                    } finally {
                        // Clears the thread-bound values even after a failure.
                        ThreadTruck.remove("wfProcDefIds");
                        ThreadTruck.remove("indicatorGroupStartDate");
                    }
                } else {
                    logger.info(String.format("WfDevopsConsumer_lock：%s", group));
                }
            } finally {
                // The cache mark is removed however this ends, so a later message can capture
                // this group again.
                DevopsServiceCacheHelper.removeIndcitorsCaptureGroup(group);
            }
        } else {
            logger.info(String.format("WfDevopsConsumer_缓存拒绝：%s", group));
        }
    }
}
