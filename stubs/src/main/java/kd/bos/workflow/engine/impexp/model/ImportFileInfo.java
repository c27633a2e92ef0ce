// Stand-in for the host workflow engine's import file: one migrated package and the process it holds.
package kd.bos.workflow.engine.impexp.model;

public class ImportFileInfo {

    private String content;

    private String entraBill;

    private String procName;

    private String procNumber;

    private String procType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEntraBill() {
        return entraBill;
    }

    public void setEntraBill(String entraBill) {
        this.entraBill = entraBill;
    }

    public String getProcName() {
        return procName;
    }

    public void setProcName(String procName) {
        this.procName = procName;
    }

    public String getProcNumber() {
        return procNumber;
    }

    public void setProcNumber(String procNumber) {
        this.procNumber = procNumber;
    }

    public String getProcType() {
        return procType;
    }

    public void setProcType(String procType) {
        this.procType = procType;
    }
}
