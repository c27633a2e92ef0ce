/*
 * Declares reading the number of an indicator library entry, the only value this view exposes.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * An indicator of the indicator library (wf_indicatorlibrary); a disabled one is not collected.
 */
public interface DevopsIndictorLibraryEntity extends Entity {

    String getNumber();
}
