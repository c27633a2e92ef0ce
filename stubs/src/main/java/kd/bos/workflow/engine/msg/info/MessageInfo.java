// Stand-in for the host workflow engine's message to send through the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class MessageInfo {

    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    /** comma list of channel numbers */
    private String notifyType;
    private List<Long> userIds;
    private ILocaleString tag;

    public ILocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(ILocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public ILocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(ILocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public ILocaleString getTag() {
        return tag;
    }

    public void setTag(ILocaleString tag) {
        this.tag = tag;
    }
}
