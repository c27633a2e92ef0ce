// Stand-in for the host URL service (the domain context URL is a host setting).
package kd.bos.url;

import kd.bos.db.DataStore;

public class UrlService {

    private static final String DEFAULT_URL = "http://localhost:8080";

    private static volatile String domainContextUrl = DEFAULT_URL;

    static {
        DataStore.onReset(() -> domainContextUrl = DEFAULT_URL);
    }

    public static String getDomainContextUrl() {
        return domainContextUrl;
    }

    public static void setDomainContextUrl(String url) {
        domainContextUrl = url;
    }
}
