// Stand-in for the host workflow engine's model save command: the model row of wf_model and its graph_json resource.
package kd.bos.workflow.engine.impl.cmd.model;

import kd.bos.id.ID;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntityManager;

/** A model without id is created (and gets one); an existing one is updated. Its diagram is written as JSON. */
public class SaveModelCmd implements Command<Void> {

    private final ModelEntity model;

    private final BpmnModel bpmnModel;

    public SaveModelCmd(ModelEntity model, BpmnModel bpmnModel) {
        this.model = model;
        this.bpmnModel = bpmnModel;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        boolean isNew = model.getId() == null;
        if (isNew) {
            model.setId(ID.genLongId());
        }
        ResourceEntityManager resourceManager = commandContext.getResourceEntityManager();
        ResourceEntity resource = resourceManager.findByModelIdAndType(model.getId(), "graph_json");
        boolean isNewResource = resource == null;
        if (isNewResource) {
            resource = resourceManager.create();
            resource.setId(ID.genLongId());
            resource.setModelId(model.getId());
            resource.setType("graph_json");
        }
        resource.setData(BpmnJsonConverter.toJson(bpmnModel));
        if (isNewResource) {
            resourceManager.insert(resource);
        } else {
            resourceManager.update(resource);
        }
        model.setBPMNXMLID(resource.getId());
        ModelEntityManager modelManager = commandContext.getModelEntityManager();
        if (isNew) {
            modelManager.insert(model);
        } else {
            modelManager.update(model);
        }
        return null;
    }
}
