// Stand-in for the host workflow engine's resource entity: stored content such as a model's diagram JSON.
package kd.bos.workflow.engine.impl.persistence.entity.design;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface ResourceEntity extends Entity {

    String getData();

    void setData(String data);

    void setModelId(Long modelId);

    /** e.g. "graph_json", the model's diagram. */
    void setType(String type);
}
