// Stand-in for the host workflow engine's BPMN model: a process (its key, names, bill, start-up rule and elements).
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;

public class Process {

    /** The process key. */
    private String id;

    private ILocaleString name;

    private ILocaleString documentation;

    private Long orgUnitId;

    private String businessId;

    private String entraBill;

    private String entraBillId;

    private boolean subProcess;

    private ConditionalRuleEntity startupcondrule;

    private final List<FlowElement> flowElements = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ILocaleString getProcessName() {
        return name;
    }

    public void setName(ILocaleString name) {
        this.name = name;
    }

    public ILocaleString getProcessDocumentation() {
        return documentation;
    }

    public void setProcessDocumentation(ILocaleString documentation) {
        this.documentation = documentation;
    }

    public Long getOrgUnitId() {
        return orgUnitId;
    }

    public void setOrgUnitId(Long orgUnitId) {
        this.orgUnitId = orgUnitId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getEntraBill() {
        return entraBill;
    }

    public void setEntraBill(String entraBill) {
        this.entraBill = entraBill;
    }

    public String getEntraBillId() {
        return entraBillId;
    }

    public void setEntraBillId(String entraBillId) {
        this.entraBillId = entraBillId;
    }

    public boolean isSubProcess() {
        return subProcess;
    }

    public void setSubProcess(boolean subProcess) {
        this.subProcess = subProcess;
    }

    public ConditionalRuleEntity getStartupcondrule() {
        return startupcondrule;
    }

    public void setStartupcondrule(ConditionalRuleEntity startupcondrule) {
        this.startupcondrule = startupcondrule;
    }

    /** The element of that id, or null. */
    public FlowElement getFlowElement(String elementId) {
        for (FlowElement element : flowElements) {
            if (element.getId() != null && element.getId().equals(elementId)) {
                return element;
            }
        }
        return null;
    }

    public Collection<FlowElement> getFlowElements() {
        return flowElements;
    }

    public void addFlowElement(FlowElement element) {
        flowElements.add(element);
    }
}
