package kd.bos.workflow.devops.api;

import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * Builds an indicator from an engine entity.
 */
public interface IDataCapture {

    /**
     * The indicator the entity gives, or null when it gives none.
     */
    IndicatorInfo build(Entity entity);
}
