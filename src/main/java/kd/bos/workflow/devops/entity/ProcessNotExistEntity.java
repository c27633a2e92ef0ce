/*
 * Declares the persisted shape of a process-not-exist record. It has string constants naming each
 * stored field, typed getters and setters for them, and conversion to and from
 * ProcessNotExistPoJo.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.ProcessNotExistReasonEnum;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface ProcessNotExistEntity extends Entity {

    /**
     * Field-name constants; each one names a property of the record whose getter and setter appear
     * below.
     */
    String BUSINESS_KEY = "businesskey";

    String ENTITY_NUMBER = "entitynumber";

    String ENTRA_BILL_NAME = "entrabillname";

    String SUBMITTER_ID = "submitterid";

    String ERROR_REASON = "errorreason";

    String SUBMIT_TIME = "submittime";

    String BILLNO = "billno";

    String DEAD_LETTER_ID = "deadletterid";

    String REASON_PAYLOAD = "reasonpayload";

    String OPERATE = "operate";

    String VARIABLES = "variables";

    String ALARM_MSG_SEND_LOG_ID = "alarmmsgsendlogid";
    String BIZAPP = "bizapp";

    public Long getDeadLetterId();

    public void setDeadLetterId(Long deadLetterId);

    public String getBillno();

    public void setBillno(String billno);

    public String getEntityNumber();

    public void setEntityNumber(String entityNumber);

    public ILocaleString getEntraBillName();

    public void setEntraBillName(ILocaleString entraBillName);


    public Date getSubmitTime() ;

    public void setSubmitTime(Date submitTime) ;

    /**
     * The error reason is exposed as a ProcessNotExistReasonEnum, not as a raw string.
     */
    public ProcessNotExistReasonEnum getErrorReason() ;

    public void setErrorReason(ProcessNotExistReasonEnum errorReason) ;

    public String getBusinessKey() ;

    public void setBusinessKey(String businessKey) ;

    public Long getSubmitterId() ;

    public void setSubmitterId(Long submitterId) ;

    public String getReasonPayload() ;

    public void setReasonPayload(String reasonPayload) ;

    public String getOperate() ;

    public void setOperate(String operate) ;

    public String getVariables() ;

    public void setVariables(String variables) ;

    public Long getAlarmMsgSendLogId() ;

    public void setAlarmMsgSendLogId(Long alarmMsgSendLogId) ;

    /**
     * toPoJo and fromPoJo convert between this record and ProcessNotExistPoJo; fromPoJo returns
     * the concrete ProcessNotExistEntityImpl type.
     */
    public ProcessNotExistPoJo toPoJo();

    public ProcessNotExistEntityImpl fromPoJo(ProcessNotExistPoJo poJo);

    public String getBizApp();

    public void setBizApp(String bizApp);

}
