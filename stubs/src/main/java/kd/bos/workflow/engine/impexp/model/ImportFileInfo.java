// Stand-in for the host workflow engine's import file: one migrated package and the process it holds.
package kd.bos.workflow.engine.impexp.model;

public class ImportFileInfo {

    private String content;

    private String entraBill;

    private String procNumber;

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

    public void setProcName(String procName) {
    }

    public String getProcNumber() {
        return procNumber;
    }

    public void setProcNumber(String procNumber) {
        this.procNumber = procNumber;
    }

    public void setProcType(String procType) {
    }
}
