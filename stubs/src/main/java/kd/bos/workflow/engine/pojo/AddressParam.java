// Stand-in for the workflow engine's addressing request: which bill to address again, and how.
package kd.bos.workflow.engine.pojo;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;

public class AddressParam {

    private String businessKey;

    private String entityNumber;

    private String billno;

    private String operate;

    private Long submitterId;

    private Map<String, Object> variables;

    /** The request of a logged bill; its variables are read from their JSON text (null when there are none). */
    @SuppressWarnings("unchecked")
    public static AddressParam from(ProcessNotExistPoJo poJo) {
        AddressParam param = new AddressParam();
        param.businessKey = poJo.getBusinessKey();
        param.entityNumber = poJo.getEntityNumber();
        param.billno = poJo.getBillno();
        param.operate = poJo.getOperate();
        param.submitterId = poJo.getSubmitterId();
        if (StringUtils.isNotBlank(poJo.getVariables())) {
            param.variables = SerializationUtils.fromJsonString(poJo.getVariables(), Map.class);
        }
        return param;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getBillno() {
        return billno;
    }

    public String getOperate() {
        return operate;
    }

    public Long getSubmitterId() {
        return submitterId;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        return "AddressParam[" + entityNumber + ", " + businessKey + ", " + billno + "]";
    }
}
