// Stand-in for the host internationalisation service.
package kd.bos.inte.api;

public interface IInteService {

    /** "rtl" or "ltr" for a language such as "zh_CN". */
    String queryDirectionByLang(String lang);
}
