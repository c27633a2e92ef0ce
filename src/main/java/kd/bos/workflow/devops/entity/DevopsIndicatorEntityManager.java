/*
 * Declares storing raw indicators one at a time or queued in a batch, reading them back for
 * collection, and removing them or updating their send times by id.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devopos.info.IndicatorInfo;

public interface DevopsIndicatorEntityManager {

    void insert(DevopsIndicatorEntity entity);

    /**
     * Reads at most limit rows, in orderBy order, with only selectFields filled and all the
     * filters applied.
     */
    List<DevopsIndicatorEntity> getTopnDatas(int limit, String orderBy, String selectFields, List<QFilter> filters);

    void batchUpdateRetryTimes(List<Object[]> paramList, int batchCount);

    void deleteDevopsIndicatorsByIds(List<Long> ids);

    void batchUpdateDevopsIndicatorsSendTimes(List<Long> ids);

    /**
     * Queues the indicators' rows, with their language rows, on the command's batch SQL.
     */
    void batchInsert(List<IndicatorInfo> indicators);

    /**
     * Up to limit raw indicators of the numbers, in the collection window that starts at the
     * thread-held start or the earliest stored row.
     */
    DynamicObjectCollection findIndicatorsToCollect(Long pkId, List<String> numbers, String orderBy, int limit);
}
