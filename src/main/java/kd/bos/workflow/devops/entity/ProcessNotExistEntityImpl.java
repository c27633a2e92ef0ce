/*
 * Maps a bill that entered no process onto its wf_notinprocess entity values and converts it to
 * and from ProcessNotExistPoJo. Every field is a plain value under a key constant declared on
 * ProcessNotExistEntity, except the error reason. That reason is kept as the enum's reason text
 * and turned back into the enum when read. toPoJo and fromPoJo copy the same fourteen fields, so a
 * new field needs its key, its accessors and a line in both methods.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devopos.ProcessNotExistPoJo;
import kd.bos.workflow.devopos.ProcessNotExistReasonEnum;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * A bill that entered no process (wf_notinprocess); the reason is stored as its text.
 */
public class ProcessNotExistEntityImpl extends AbstractEntity implements ProcessNotExistEntity {

    @Override
    public Long getDeadLetterId() {
        return getLong(DEAD_LETTER_ID);
    }

    @Override
    public void setDeadLetterId(Long deadLetterId) {
        setValue(DEAD_LETTER_ID, deadLetterId);
    }

    @Override
    public String getBillno() {
        return getString(BILLNO);
    }

    @Override
    public void setBillno(String billno) {
        setValue(BILLNO, billno);
    }

    @Override
    public String getEntityNumber() {
        return getString(ENTITY_NUMBER);
    }

    @Override
    public void setEntityNumber(String entityNumber) {
        setValue(ENTITY_NUMBER, entityNumber);
    }

    @Override
    public ILocaleString getEntraBillName() {
        // The bill name is a locale string, holding one text per language rather than a single
        // value.
        return getLocaleString(ENTRA_BILL_NAME);
    }

    @Override
    public void setEntraBillName(ILocaleString entraBillName) {
        setValue(ENTRA_BILL_NAME, entraBillName);
    }

    @Override
    public Date getSubmitTime() {
        return getDate(SUBMIT_TIME);
    }

    @Override
    public void setSubmitTime(Date submitTime) {
        // This is the sort key of findByBusinessKey, which lists a bill's rows with the newest
        // submit time first.
        setValue(SUBMIT_TIME, submitTime);
    }

    @Override
    public ProcessNotExistReasonEnum getErrorReason() {
        // Rebuilt from the stored reason text by ProcessNotExistReasonEnum.fromReason, the reverse
        // of what setErrorReason writes.
        return ProcessNotExistReasonEnum.fromReason(getString(ERROR_REASON));
    }

    @Override
    public void setErrorReason(ProcessNotExistReasonEnum errorReason) {
        // A null reason is stored as null instead of calling getReason on it.
        setValue(ERROR_REASON, errorReason == null ? null : errorReason.getReason());
    }

    @Override
    public String getBusinessKey() {
        return getString(BUSINESS_KEY);
    }

    @Override
    public void setBusinessKey(String businessKey) {
        setValue(BUSINESS_KEY, businessKey);
    }

    @Override
    public Long getSubmitterId() {
        return getLong(SUBMITTER_ID);
    }

    @Override
    public void setSubmitterId(Long submitterId) {
        setValue(SUBMITTER_ID, submitterId);
    }

    @Override
    public String getReasonPayload() {
        return getString(REASON_PAYLOAD);
    }

    @Override
    public void setReasonPayload(String reasonPayload) {
        setValue(REASON_PAYLOAD, reasonPayload);
    }

    @Override
    public String getOperate() {
        return getString(OPERATE);
    }

    @Override
    public void setOperate(String operate) {
        setValue(OPERATE, operate);
    }

    @Override
    public String getVariables() {
        return getString(VARIABLES);
    }

    @Override
    public void setVariables(String variables) {
        setValue(VARIABLES, variables);
    }

    @Override
    public Long getAlarmMsgSendLogId() {
        // Holds the id of an alarm send log; the router's toAlarmMsgSendLogList filters that list
        // by such an id.
        return getLong(ALARM_MSG_SEND_LOG_ID);
    }

    @Override
    public void setAlarmMsgSendLogId(Long alarmMsgSendLogId) {
        setValue(ALARM_MSG_SEND_LOG_ID, alarmMsgSendLogId);
    }

    @Override
    public String getBizApp() {
        return getString(BIZAPP);
    }

    @Override
    public void setBizApp(String bizApp) {
        setValue(BIZAPP, bizApp);
    }

    @Override
    public ProcessNotExistPoJo toPoJo() {
        // Copies every field, the id included, into a new pojo. The error reason goes through
        // getErrorReason, so the pojo holds the enum rather than its stored text.
        ProcessNotExistPoJo poJo = new ProcessNotExistPoJo();
        poJo.setId(getId());
        poJo.setBusinessKey(getBusinessKey());
        poJo.setEntityNumber(getEntityNumber());
        poJo.setEntraBillName(getEntraBillName());
        poJo.setSubmitterId(getSubmitterId());
        poJo.setErrorReason(getErrorReason());
        poJo.setSubmitTime(getSubmitTime());
        poJo.setBillno(getBillno());
        poJo.setDeadLetterId(getDeadLetterId());
        poJo.setReasonPayload(getReasonPayload());
        poJo.setOperate(getOperate());
        poJo.setVariables(getVariables());
        poJo.setAlarmMsgSendLogId(getAlarmMsgSendLogId());
        poJo.setBizApp(getBizApp());
        return poJo;
    }

    @Override
    public ProcessNotExistEntityImpl fromPoJo(ProcessNotExistPoJo poJo) {
        // A null id is skipped, so it never overwrites an id the entity already has; every other
        // field is copied even when it is null.
        if (poJo.getId() != null) {
            setId(poJo.getId());
        }
        setBusinessKey(poJo.getBusinessKey());
        setEntityNumber(poJo.getEntityNumber());
        setEntraBillName(poJo.getEntraBillName());
        setSubmitterId(poJo.getSubmitterId());
        setErrorReason(poJo.getErrorReason());
        setSubmitTime(poJo.getSubmitTime());
        setBillno(poJo.getBillno());
        setDeadLetterId(poJo.getDeadLetterId());
        setReasonPayload(poJo.getReasonPayload());
        setOperate(poJo.getOperate());
        setVariables(poJo.getVariables());
        setAlarmMsgSendLogId(poJo.getAlarmMsgSendLogId());
        setBizApp(poJo.getBizApp());
        // Returns this so that a call can chain straight into insert, as logProcessNotExist does.
        return this;
    }
}
