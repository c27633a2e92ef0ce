// Stand-in for the workflow engine's data of a process instance to be made for a bill.
package kd.bos.workflow.engine.process;

public class ProcessInstData {

    private String businessKey;

    private String entityNumber;

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
