/*
 * Runs as an engine command and turns an alarm rule's stored receivers into a list of user ids,
 * with duplicates removed and in first-seen order. Explicit user ids come first, then the users of
 * the workflow admin group, then the initiator.
 */
package kd.bos.workflow.devops.cmd;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * The user ids an alarm rule's receivers stand for. receiver_real is either the receiver dialog's
 * JSON (userids, wfadmin, initiator) or a plain comma list of user ids. wfadmin adds the users of the
 * workflow admin group, initiator the submitter given in params under "initiator".
 */
public class FindAlarmMessageReceiverCmd implements Command<List<Long>> {

    public static final String INITIATOR = "initiator";

    private final String receiverIds;

    private final Map<String, Object> params;

    public FindAlarmMessageReceiverCmd(String receiverIds, Map<String, Object> params) {
        this.receiverIds = receiverIds;
        this.params = params;
    }

    @Override
    public List<Long> execute(CommandContext commandContext) {
        // A LinkedHashSet drops repeats but keeps insertion order. For example, userids "5,6" with
        // admins 6 and 7 gives [5, 6, 7].
        Set<Long> userIds = new LinkedHashSet<>();
        if (StringUtils.isBlank(receiverIds)) {
            return new ArrayList<>(userIds);
        }
        // Any text without the word userids is taken as a plain comma list; for example "3,4"
        // gives [3, 4].
        if (!receiverIds.contains("userids")) {
            userIds.addAll(DevopsUtils.formatArrStrToSLongList(receiverIds, ","));
            return new ArrayList<>(userIds);
        }
        JSONObject receiver = SerializationUtils.fromJsonString(receiverIds, JSONObject.class);
        userIds.addAll(DevopsUtils.formatArrStrToSLongList(receiver.getString("userids"), ","));
        // getBoolean can give null for a missing key, and comparing with Boolean.TRUE treats that
        // as false.
        if (Boolean.TRUE.equals(receiver.getBoolean("wfadmin"))) {
            for (DynamicObject user : QueryServiceHelper.query("wf_admingroupuser", "user", null)) {
                userIds.add(user.getLong("user"));
            }
        }
        Object initiator = params == null ? null : params.get(INITIATOR);
        // The initiator is added only when the rule asks for it and the caller supplied one;
        // params itself may be null.
        if (Boolean.TRUE.equals(receiver.getBoolean("initiator")) && initiator != null) {
            // The value may be a number or numeric text; anything else makes Long.valueOf throw
            // NumberFormatException.
            userIds.add(Long.valueOf(String.valueOf(initiator)));
        }
        return new ArrayList<>(userIds);
    }
}
