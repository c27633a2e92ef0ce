// Stand-in for the host platform's form open style: where a shown form opens.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
