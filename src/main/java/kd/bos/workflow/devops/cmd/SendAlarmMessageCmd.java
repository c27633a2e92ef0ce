/*
 * Sends an alarm message for a scene and keeps a send log so that later calls can resend until the
 * rule's send count is reached. execute takes the first enabled rule for the scene, resolves
 * receivers with FindAlarmMessageReceiverCmd, and loads the rule's non-interrupted logs for this
 * group. With no such log and a non-empty title and content, it sends once and inserts a new log.
 * With an unfinished log whose interval has passed, it resends, raises the count, appends the
 * message id and updates the log. For the syserror scene, setContentAndTitle first rebuilds title
 * and content from the error-code map in params.
 */
package kd.bos.workflow.devops.cmd;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntity;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntityManager;
import kd.bos.workflow.devops.entity.AlarmRuleEntity;
import kd.bos.workflow.devops.entity.AlarmRuleEntityManager;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class SendAlarmMessageCmd implements Command<Long> {

    /**
     * State kept on a send log while more resends are allowed; only a first log in this state is
     * ever resent.
     */
    private static final String UNFINISH = "unfinish";

    /**
     * State of a finished log; while the log lookup still returns such a log, execute neither
     * resends nor sends afresh.
     */
    private static final String COMPLETE = "complete";

    /**
     * Key in params whose value is read as a map from error code to a duration in milliseconds.
     */
    private static final String STR_ERROCDE = "errocde";

    private static final String PLUGINTIMEOUTERROR = "plugintimeouterror";
    private String scene;

    /**
     * Separates send logs of the same rule; it is used in the log lookup and stored on every
     * inserted log.
     */
    private String group;

    /**
     * Never null after construction; its "appnumber" entry selects the business event center tag
     * and is stored on new logs.
     */
    Map<String, Object> params;

    /**
     * Title and content may be passed in or built by setContentAndTitle; if either stays empty, no
     * first send happens and resends fall back to the text stored on the log.
     */
    ILocaleString title;

    ILocaleString content;

    /**
     * The group is the monitor id as text, so a null id becomes the group "null".
     */
    @Deprecated
    public SendAlarmMessageCmd(String scene, Long monitorId, Map<String, Object> params) {
        super();
        this.scene = scene;
        this.group = String.valueOf(monitorId);
        this.params = Optional.ofNullable(params).orElseGet(HashMap::new);
    }

    public SendAlarmMessageCmd(String scene, String group, Map<String, Object> params) {
        super();
        this.scene = scene;
        this.group = group;
        this.params = Optional.ofNullable(params).orElseGet(HashMap::new);
    }

    public SendAlarmMessageCmd(String scene, String group, ILocaleString title, ILocaleString content,
                               Map<String, Object> params) {
        super();
        this.scene = scene;
        this.title = title;
        this.content = content;
        this.group = group;
        this.params = Optional.ofNullable(params).orElseGet(HashMap::new);
    }

    /**
     * Returns null for a blank scene or when no enabled rule matches, the new log id (0 if none)
     * after a first send, and 0 in every other case, including a resend and no send at all.
     */
    @Override
    public Long execute(CommandContext commandContext) {

        if (StringUtils.isBlank(scene)) {
            return null;
        }
        // 从数据库中根据场景查询告警规则
        List<AlarmRuleEntity> ruleEntitys = getAlarmRuleEntityManager(commandContext)
                .findByQueryFilters(new QFilter[] {new QFilter("alarmscene", "=", scene), //
                        new QFilter("enable", "=", true)});
        if (ruleEntitys.isEmpty()) {
            return null;
        }
        // When several enabled rules match the scene, only the first one returned is used.
        AlarmRuleEntity alarmRuleEntity = ruleEntitys.get(0);
        // 调用规则解析生成接收人列表
        List<Long> userIds =
                new FindAlarmMessageReceiverCmd(alarmRuleEntity.getReceiverIds(), this.params).execute(commandContext);

        List<AlarmMsgSendLogEntity> sendLogs = getAlarmMsgSendLogEntityManager(commandContext)
            .findNoInterruptLogsByRuleId(alarmRuleEntity.getId(), this.group);
        // Must run before the emptiness checks below, because for syserror it is what fills the
        // title and content.
        setContentAndTitle();
        ILocaleString messageTag = null;
        // 是否来源于业务事件中心
        boolean isFromBec = false;
        // Comparing against the literal keeps a missing appnumber from failing; it simply counts
        // as not from the business event center.
        if ("bec".equals(params.get("appnumber"))) {
            isFromBec = true;
        }
        if (isFromBec) {
            messageTag =
                ResManager.getLocaleString("业务事件中心", "SendAlarmMessageCmd_7", "bos-wf-devops");
        }
        // 没有未中断的发送日志，则生成告警内容并发送，写告警日志
        if (sendLogs.isEmpty() && WfUtils.isNotEmpty(this.title) && WfUtils.isNotEmpty(this.content)) {
            // A rule allowing one send makes the first send also the last, so the note is added
            // and the log is stored as complete at once.
            String state = UNFINISH;
            // 如果首次发送就是最后一次告警,增加对应描述，且改变状态
            if (alarmRuleEntity.getTimes() == 1) {
                this.content = addDescribeIfLastSend(this.content, isFromBec);
                state = COMPLETE;
            }
            // 发送告警
            long messageId =
                DevopsUtils.sendAlarmMessage(this.title, this.content, alarmRuleEntity.getChannel(), userIds, messageTag);
            // 写入发送日志
            // This is 0 when the insert yields no id.
            return insertAlarmMsgSendLogEntity(commandContext, alarmRuleEntity.getId(), alarmRuleEntity.getChannel(),
                        alarmRuleEntity.getChannelName(), String.valueOf(messageId), this.title,
                            this.content, alarmRuleEntity.getReceiverName(), state);
        }
        // 之前发送过信息且未完成的情况
        if (!sendLogs.isEmpty() && UNFINISH.equals(sendLogs.get(0).getState())) {
            // 最大发送次数
            int ruleTimes = alarmRuleEntity.getTimes();
            // 发送间隔
            int ruleInterval = alarmRuleEntity.getInterval();
            // 取出历史发送记录
            AlarmMsgSendLogEntity sendLog = sendLogs.get(0);
            // 判断距离最后一次发送信息是否大于间隔时间,大于就再次发送
            if (ruleInterval * 60 * 1000L + sendLog.getModifyDate().getTime() <= System.currentTimeMillis()) {
                // 更新发送日志信息
                ILocaleString msgTitle = WfUtils.isNotEmpty(this.title) ? this.title : sendLog.getTitle();
                // Without new text, the resend repeats the title and content saved on the log.
                ILocaleString msgContent = WfUtils.isNotEmpty(this.content) ? this.content : sendLog.getContent();
                // Reaching here means interval * 60000 ms have passed since the log last changed,
                // e.g. interval 5 with the last change at minute 0 allows a resend from minute 5;
                // resetting the modify date restarts that wait.
                sendLog.setModifyDate(new Date());
                // The count rises before the limit check: with times 3, a log at 2 becomes 3 and
                // is marked complete on this send. A times of -1 means no limit.
                sendLog.setTimes(sendLog.getTimes() + 1);
                //如果告警次数达到设定次数，则设置为完成，不再发送。
                if (ruleTimes != -1 && ruleTimes <= sendLog.getTimes()) {
                    sendLog.setState(COMPLETE);
                    msgContent = addDescribeIfLastSend(msgContent, isFromBec);
                    sendLog.setContent(msgContent);
                }
                // 再次发送告警
                long messageId = DevopsUtils.sendAlarmMessage(msgTitle,
                    msgContent, alarmRuleEntity.getChannel(), userIds, messageTag);
                // Message ids build up as a comma-separated list that starts with the id stored by
                // the first send.
                StringBuilder messageIdStr = new StringBuilder(sendLog.getMessageIds()).append(",").append(messageId);
                sendLog.setMessageIds(messageIdStr.toString());
                // 保存发送日志
                getAlarmMsgSendLogEntityManager(commandContext).update(sendLog);
            }
        }
        // Also reached when the interval has not passed or the first log is complete, in which
        // case nothing is sent.
        return 0L;
    }

    /**
     * Acts only for the syserror scene, compared without case, and then needs the errocde map in
     * params. Each code's text is joined with "，" into both title and content, and the content
     * ends with a note asking operations staff to handle it.
     */
    public void setContentAndTitle() {
        if ("syserror".equalsIgnoreCase(scene)) {
            @SuppressWarnings("unchecked")
            Map<String, Long> errorCodes = (Map<String, Long>)this.params.get(STR_ERROCDE);
            LocaleString suffix = ResManager.getLocaleString("请联系运维人员分析处理。", "SendAlarmMessageCmd_4", "bos-wf-devops");
            ILocaleString msgTitle = new LocaleString();
            ILocaleString msgContent = new LocaleString();
            // Texts follow the map's iteration order, one entry per error code.
            errorCodes.forEach((errorCode, duration) -> {
                ILocaleString sysErrorInfo = getSysErrorInfo(errorCode, duration);
                msgTitle.putAll(WfMultiLangUtils.jointILocaleString(msgTitle, sysErrorInfo, "，"));
                msgContent.putAll(WfMultiLangUtils.jointILocaleString(msgContent, sysErrorInfo, "，"));
            });
            this.title = msgTitle;
            this.content = WfMultiLangUtils.jointILocaleString(msgContent, suffix,"，");
        }
    }

    /**
     * A new log starts with times 1 and with the create and modify dates set to now; the app
     * number falls back to "wf". Returns the generated id, or 0 when the insert leaves it null.
     */
    private Long insertAlarmMsgSendLogEntity(CommandContext commandContext, Long ruleId, String channel,
            ILocaleString channelName, String messageIds, ILocaleString title, ILocaleString content, ILocaleString receiver, String state) {
        AlarmMsgSendLogEntityManager alarmMsgSendLogEntityManager = getAlarmMsgSendLogEntityManager(commandContext);
        AlarmMsgSendLogEntity entity = alarmMsgSendLogEntityManager.create();
        entity.setAlarmRuleId(ruleId);
        entity.setAlarmScene(scene);
        entity.setChannel(channel);
        entity.setChannelName(channelName);
        entity.setCreateDate(new Date());
        entity.setMessageIds(messageIds);
        entity.setGroup(this.group);
        entity.setModifyDate(new Date());
        entity.setReceiver(receiver);
        entity.setTimes(1);
        entity.setTitle(title);
        entity.setContent(content);
        entity.setState(state);
        if (params.get("appnumber") != null) {
            entity.setAppNumber((String)params.get("appnumber"));
        } else {
            // 默认为工作流应用
            entity.setAppNumber("wf");
        }
        alarmMsgSendLogEntityManager.insert(entity);
        return Optional.ofNullable(entity.getId()).orElse(0L);
    }

    /**
     * Converts the duration to whole minutes and uses 1 for any positive value below a minute:
     * 90000 ms gives 1 and 30000 ms also gives 1, while null or non-positive gives 0. Unknown
     * codes yield an empty text.
     */
    private ILocaleString getSysErrorInfo(String code, Long duration) {
        LocaleString info = new LocaleString();
        int newDuration = 0; // 分钟
        if (duration != null && duration > 0) {
            int minutes = (int)(duration / 60 / 1000); // 分钟
            newDuration = minutes > 0 ? minutes : 1; // 最小1分钟
        }
        switch (code) {
            case "bos.wf.schedule.serverdown":
                // 调度服务器故障
                info = ResManager.getLocaleString("调度服务器故障", "SendAlarmMessageCmd_1", "bos-wf-devops");
                break;
            case "bos.wf.mq.senderror":
                // 发送消息到MQ失败
                info = ResManager.getLocaleString("发送消息到MQ失败", "SendAlarmMessageCmd_2", "bos-wf-devops");
                break;
            case "bos.wf.mq.serverdown":
                // mq可能异常或者调度异常
                info = DevopsUtils.getLocaleString("检测消息%s分钟未处理，可能mq异常或者调度异常（规则：大于30分钟）",
                    "SendAlarmMessageCmd_3", "bos-wf-devops", newDuration);
                break;
            case "bos.wf.mq.mqslow":
                // mq可能缓慢或者调度异常
                info = DevopsUtils.getLocaleString("检测消息%s分钟未处理，可能mq缓慢或者调度异常（规则：1~10分钟）", "SendAlarmMessageCmd_5",
                    "bos-wf-devops", newDuration);
                break;
            case "bos.wf.mq.block":
                // mq可能阻塞或者消费缓慢或者调度异常
                info = DevopsUtils.getLocaleString("检测消息%s分钟未处理，可能mq阻塞或者消费缓慢或者调度异常（规则：10~30分钟）",
                    "SendAlarmMessageCmd_6", "bos-wf-devops", newDuration);
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * Appends the "maximum alarm count reached" note to a copy of the content, but leaves the
     * content as it is for business event center sources and for empty content.
     */
    private ILocaleString addDescribeIfLastSend(ILocaleString content, boolean isFromBec) {
        if (isFromBec) { // 业务事件中心来源的不需要加描述
            return content;
        }
        if (WfUtils.isNotEmpty(content)) {
            LocaleString ls = new LocaleString();
            ls.putAll(content);
            LocaleString last = ResManager.getLocaleString("已达到最大报警次数，不再发送重复的报警信息，请尽快修复。",
                "SendAlarmMessageCmd_0", "bos-wf-devops");
            return WfMultiLangUtils.jointILocaleString(ls, last, "");
        }
        return content;
    }

    private AlarmRuleEntityManager getAlarmRuleEntityManager(CommandContext commandContext) {
        return commandContext.getEntityManager(AlarmRuleEntityManager.class);
    }

    private AlarmMsgSendLogEntityManager getAlarmMsgSendLogEntityManager(CommandContext commandContext) {
        return commandContext.getEntityManager(AlarmMsgSendLogEntityManager.class);
    }
}
