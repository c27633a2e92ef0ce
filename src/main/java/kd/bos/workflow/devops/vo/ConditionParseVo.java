/*
 * View object for one condition parse log entry. from() builds it by copying fields from a
 * ConditionParseLogEntity and mapping the entity's operation name to a ConditionType, which is
 * stored as both its constant name and its description. Setters return the instance so they can be
 * chained, apart from setParseProcedureDetail. equals and hashCode use the same nine content
 * fields and ignore the id, time, key, parent process name and detail text, so entries that differ
 * only in those compare equal.
 */
package kd.bos.workflow.devops.vo;

import com.google.common.base.Objects;

import java.util.Date;

import kd.bos.workflow.engine.impl.log.entity.ConditionParseLogEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionType;

public class ConditionParseVo {

    private Long id;
    private String processName;
    private String itemName; //当前节点
    private String type; // 解析类型
    private String parseProcedure; // 解析过程
    private Date time; // 时间
    private String opDesc; // 操作内容
    private Long processInstanceId;
    private Long processDefinitionId;
    /**
     * Holds the ConditionType constant name, while type holds that constant's description.
     */
    private String typeCode;
    private String key;
    /**
     * Filled from the entity's activity id.
     */
    private String factivityId;
    private String superProcessInstanceName;
    /**
     * Filled from the entity's detailed log message, while parseProcedure takes the short one.
     */
    private String parseProcedureDetail;

    public String getSuperProcessInstanceName() {
		return superProcessInstanceName;
	}

	public ConditionParseVo setSuperProcessInstanceName(String superProcessInstanceName) {
		this.superProcessInstanceName = superProcessInstanceName;
		return this;
	}

	public String getProcessName() {
        return processName;
    }

    public ConditionParseVo setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public String getItemName() {
        return itemName;
    }

    public ConditionParseVo setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public String getType() {
        return type;
    }

    public ConditionParseVo setType(String type) {
        this.type = type;
        return this;
    }

    public String getParseProcedure() {
        return parseProcedure;
    }

    public ConditionParseVo setParseProcedure(String parseProcedure) {
        this.parseProcedure = parseProcedure;
        return this;
    }

    public Date getTime() {
        return time;
    }

    public ConditionParseVo setTime(Date time) {
        this.time = time;
        return this;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public ConditionParseVo setOpDesc(String opDesc) {
        this.opDesc = opDesc;
        return this;
    }

    public Long getId() {
        return id;
    }

    public ConditionParseVo setId(Long id) {
        this.id = id;
        return this;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public ConditionParseVo setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
        return this;
    }

    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }

    public ConditionParseVo setProcessDefinitionId(Long processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
        return this;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public ConditionParseVo setTypeCode(String typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ConditionParseVo setKey(String key) {
        this.key = key;
        return this;
    }

    public String getFactivityId() {
        return factivityId;
    }

    public ConditionParseVo setFactivityId(String factivityId) {
        this.factivityId = factivityId;
        return this;
    }

    public String getParseProcedureDetail() {
		return parseProcedureDetail;
	}

	/**
	 * Returns void, unlike the other setters, so no further call can be chained after it.
	 */
	public void setParseProcedureDetail(String parseProcedureDetail) {
		this.parseProcedureDetail = parseProcedureDetail;
	}

	/**
	 * Two log rows with different ids and times but the same process, node, type, procedure,
	 * operation, instance, definition, type code and activity are equal; in a HashSet, for
	 * example, only the first of them is kept.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ConditionParseVo)) return false;

        final ConditionParseVo that = (ConditionParseVo) o;

        return Objects.equal(this.getProcessName(), that.getProcessName()) &&
                Objects.equal(this.getItemName(), that.getItemName()) &&
                Objects.equal(this.getType(), that.getType()) &&
                Objects.equal(this.getParseProcedure(), that.getParseProcedure()) &&
                Objects.equal(this.getOpDesc(), that.getOpDesc()) &&
                Objects.equal(this.getProcessInstanceId(), that.getProcessInstanceId()) &&
                Objects.equal(this.getProcessDefinitionId(), that.getProcessDefinitionId()) &&
                Objects.equal(this.getTypeCode(), that.getTypeCode()) &&
                Objects.equal(this.getFactivityId(), that.getFactivityId());
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getProcessName(), getItemName(), getType(), getParseProcedure(),
                getOpDesc(), getProcessInstanceId(), getProcessDefinitionId(), getTypeCode(), getFactivityId());
    }

    /**
     * The entity must be non-null; a null value from any of its getters leaves the matching field
     * null.
     */
    public static ConditionParseVo from(ConditionParseLogEntity entity) {
        ConditionParseVo res = new ConditionParseVo();
        res.setItemName(entity.getItemName());
        res.setProcessName(entity.getProcessName());
        // Computed once and used for both typeCode and type, so the two describe the same
        // constant.
        final ConditionType type = calType(entity);
        res.setTypeCode(type.name());
        res.setType(type.getDesc());
        res.setParseProcedure(entity.getLogMsg());
        res.setTime(entity.getCreateDate());
        res.setOpDesc(entity.getOpDesc());
        res.setId(entity.getId());
        res.setProcessDefinitionId(entity.getProcessDefinitionId());
        res.setProcessInstanceId(entity.getProcessInstanceId());
        res.setKey(entity.getKey());
        res.setFactivityId(entity.getActivityId());
        res.setSuperProcessInstanceName(entity.getSuperProcessName());
        res.setParseProcedureDetail(entity.getLogMsgDetail());
        return res;
    }

    /**
     * Looks up the constant whose name equals the entity's opName. An unmatched name such as "XYZ"
     * falls back to OTHERS, giving typeCode "OTHERS". Only IllegalArgumentException is caught
     * here.
     */
    public static ConditionType calType(ConditionParseLogEntity entity) {
        ConditionType res;
        try {
            res = ConditionType.valueOf(entity.getOpName());
        }catch (IllegalArgumentException e){
            res = ConditionType.OTHERS;
        }
        return res;
    }
}
