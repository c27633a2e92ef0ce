// Stand-in for the host workflow engine's BPMN model: the model of one main process.
package kd.bos.workflow.bpmn.model;

import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;

public class BpmnModel {

    private Process mainProcess;

    private BpmnModel() {
    }

    public BpmnModel(Process mainProcess) {
        this.mainProcess = mainProcess;
    }

    public Process getMainProcess() {
        return mainProcess;
    }

    /** A deep copy whose main process takes the new key, name, description, business id, org and sub-process flag. */
    public BpmnModel copy(DuplicateModel duplicateModel) {
        BpmnModel copy = BpmnJsonConverter.fromJson(BpmnJsonConverter.toJson(this));
        Process process = copy.getMainProcess();
        process.setId(duplicateModel.getModelKey());
        process.setName(duplicateModel.getModelName());
        process.setProcessDocumentation(duplicateModel.getModelDescription());
        process.setBusinessId(duplicateModel.getModelBusinessId());
        process.setOrgUnitId(duplicateModel.getModelOrgunitid());
        process.setSubProcess(duplicateModel.isSubprocess());
        return copy;
    }
}
