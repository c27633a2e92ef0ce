// Stand-in for the host platform service factory (hands out the internationalisation service).
package kd.bos.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.inte.api.IInteService;

public class ServiceFactory {

    private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "he", "fa", "ur");

    private static final IInteService INTE_SERVICE = lang -> {
        String language = lang.split("[_-]")[0].toLowerCase();
        return RTL_LANGUAGES.contains(language) ? "rtl" : "ltr";
    };

    public static <T> T getService(Class<T> clazz) {
        // Ignores the requested class and always hands back the one internationalisation service,
        // so asking for any other service type throws ClassCastException. The platform's
        // ServiceFactory returns the service registered for the requested interface.
        return clazz.cast(INTE_SERVICE);
    }
}
