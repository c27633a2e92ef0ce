// Stand-in for the host application operation log record.
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {

    private String opName;
    private String keyWord;

    /**
     * This stub drops the value, as the other empty setters do; the platform's record keeps them.
     */
    public void setUserID(long userID) {
    }

    public void setBizAppID(String bizAppID) {
    }

    public void setBizObjID(String bizObjID) {
    }

    public void setOrgID(long orgID) {
    }

    public void setOpTime(Date opTime) {
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setOpDescription(String opDescription) {
    }
}
