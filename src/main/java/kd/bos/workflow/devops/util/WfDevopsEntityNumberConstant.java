/*
 * Entity number constants for workflow devops data: message tasks and error details, recovery and
 * system error job logs, message push details, alarm rules and sent alarm logs, plugin timeout
 * settings, indicator settings and receivers, behaviour logs, reject records and event process
 * statistics.
 */
package kd.bos.workflow.devops.util;

/**
 * Two constants share the indicator settings comment but hold different numbers,
 * wf_devopsindicator and wf_indicatorinfomanage, so choose by value; the EVT_ alarm constants pair
 * with the WF_ alarm entities of the same kind.
 */
public class WfDevopsEntityNumberConstant {

    /**
     * 工作流消息任务表
     */
    public static final String WF_SCHEDULEMQMANAGE = "wf_schedulemqmanage";
    /**
     * 工作流恢复明细
     */
    public static final String WF_RECOVERDETAILS = "wf_recoverdetails";

    /**
     * 工作流消息任务明细
     */
    public static final String WF_MQERRORDETAILS = "wf_mqerrordetails";
    /**
     * 工作流系统异常任务日志
     */
    public static final String WF_RECOVERSYSERRORJOBLOG = "wf_recoversyserrorjoblog";

    /**
     * 工作流消息推送明细
     */
    public static final String WF_DEVOPSMSGDETAILS = "wf_devopsmsgdetails";

    /**
     * 工作流告警推送记录
     */
    public static final String WF_ALARMMSGSENDLOG = "wf_alarmmsgsendlog";

    /**
     * 工作流告警推送记录(可编辑参数)
     */
    public static final String EVT_ALARMMSGSENDLOG = "evt_alarmmessagesendlog";

    /**
     * 工作流流程告警规则设置
     */
    public static final String WF_ALARMRULE = "wf_alarmrule";
    /**
     * 工作流流程告警规则设置(可编辑参数)
     */
    public static final String EVT_ALARMRULE = "evt_alarmrulesetting";

    /**
     * 插件、监听超时时长流水
     */
    public static final String WF_PLUGINTIMEOUTSETTING = "wf_plugintimeoutsetting";

    /**
     * 流程性能指标推送人员
     */
    public static final String WF_ALARMMSGRECEIVER = "wf_alarmmsgreceiver";

    /**
     * 流程性能指标设置
     */
    public static final String WF_DEVOPSINDICATOR = "wf_devopsindicator";
    /**
     * 操作行为日志
     */
    public static final String WF_OPBEHAVIORCOLLECT = "wf_opbehaviorcollect";
    /**
     * 审批人驳回节点集合
     */
    public static final String WF_DEVOPSREJECTBILLS = "wf_devopsrejectbills";
    /**
     * 事件流程权限数据集合
     */
    public static final String WF_EVTINSTANCE_STATISTICS = "wf_evtinstance_statistics";

    /**
     * 流程性能指标设置
     */
    public static final String WF_DEVOPS_INDICATOR = "wf_indicatorinfomanage";
}
