/*
 * Carries one record of a bill whose submission entered no process, as plain fields with getters
 * and setters, and turns the stored reason detail text into a ReasonPayload when asked. The reason
 * itself is a ProcessNotExistReasonEnum, while reasonPayload holds JSON text that getPayload
 * parses. getPayload never returns null and turns any exception into an empty payload. No field is
 * checked or defaulted, so any of them may be null.
 */
package kd.bos.workflow.devopos;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Transfer object of a bill that entered no process (one wf_notinprocess row).
 */
public class ProcessNotExistPoJo {

    private Long id;

    private String businessKey;

    private String entityNumber;

    private ILocaleString entraBillName;

    private Long submitterId;

    private ProcessNotExistReasonEnum errorReason;

    private Date submitTime;

    private String billno;

    private Long deadLetterId;

    /**
     * Raw JSON of the ReasonPayload, kept as text. getPayload parses it again on every call, so
     * the object it returns is not tied to this field, and changing that object leaves the text as
     * it was.
     */
    private String reasonPayload;

    private String operate;

    private String variables;

    private Long alarmMsgSendLogId;

    private String bizApp;

    /**
     * The reason payload read from its JSON text; an empty payload when there is none or it cannot
     * be read. Whole numbers are read as Long, as the conflict's process definition ids are.
     */
    public ReasonPayload<?> getPayload() {
        // Any exception, malformed JSON included, lands in the catch. Callers therefore get the
        // same empty payload for missing text and for unreadable text, and cannot tell the two
        // apart.
        try {
            if (reasonPayload != null) {
                // The class literal is raw, so data is read as plain Jackson types. For
                // {"data":[5,7]} it becomes a List holding Long 5 and Long 7 rather than Integer,
                // which matters because Integer.equals never matches a Long.
                return new ObjectMapper().configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
                        .readValue(reasonPayload, ReasonPayload.class);
            }
        } catch (Exception e) {
            // unreadable payload: empty
        }
        // A fresh payload whose data is null, so callers must still check getData for null.
        return new ReasonPayload<>();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public ILocaleString getEntraBillName() {
        return entraBillName;
    }

    public void setEntraBillName(ILocaleString entraBillName) {
        this.entraBillName = entraBillName;
    }

    public Long getSubmitterId() {
        return submitterId;
    }

    public void setSubmitterId(Long submitterId) {
        this.submitterId = submitterId;
    }

    public ProcessNotExistReasonEnum getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(ProcessNotExistReasonEnum errorReason) {
        this.errorReason = errorReason;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Long getDeadLetterId() {
        return deadLetterId;
    }

    public void setDeadLetterId(Long deadLetterId) {
        this.deadLetterId = deadLetterId;
    }

    public String getReasonPayload() {
        return reasonPayload;
    }

    public void setReasonPayload(String reasonPayload) {
        this.reasonPayload = reasonPayload;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }

    public Long getAlarmMsgSendLogId() {
        return alarmMsgSendLogId;
    }

    public void setAlarmMsgSendLogId(Long alarmMsgSendLogId) {
        this.alarmMsgSendLogId = alarmMsgSendLogId;
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }
}
