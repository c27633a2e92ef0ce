// Stand-in for the host URL service.
package kd.bos.url;

public class UrlService {

    private static final String DEFAULT_URL = "http://localhost:8080";

    public static String getDomainContextUrl() {
        // A fixed value here; the platform service returns its configured domain.
        return DEFAULT_URL;
    }
}
