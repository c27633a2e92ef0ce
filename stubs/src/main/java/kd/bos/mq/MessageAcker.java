// Stand-in for the host MQ acknowledger (records the acks).
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;

public class MessageAcker {

    private final List<String> ackedIds = new ArrayList<>();

    public synchronized void ack(String messageId) {
        ackedIds.add(messageId);
    }

    public synchronized List<String> getAckedIds() {
        return new ArrayList<>(ackedIds);
    }
}
