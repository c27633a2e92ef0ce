// Stand-in for the host message centre: keeps every sent message in memory and returns its id.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DataStore;
import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = new ArrayList<>();

    static {
        DataStore.onReset(() -> {
            synchronized (SENT) {
                SENT.clear();
            }
        });
    }

    public static Long sendMessage(MessageInfo messageInfo) {
        synchronized (SENT) {
            SENT.add(messageInfo);
        }
        return ID.genLongId();
    }

    /** The messages sent so far, in order. */
    public static List<MessageInfo> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
