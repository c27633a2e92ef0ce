// Stand-in for the host platform's page cache: text values kept per open page.
package kd.bos.form;

public interface IPageCache {

    String getPageId();

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
