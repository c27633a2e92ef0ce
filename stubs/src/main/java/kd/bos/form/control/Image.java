// Stand-in for the host platform's image control: keeps its picture url and tooltip.
package kd.bos.form.control;

public class Image extends Control {

    private String url;

    private String tips;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
