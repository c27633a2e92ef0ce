// Stand-in for the host's backport of java.util.Collections (hands on to java.util).
package com.tongtech.backport.java.util;

import java.util.Map;

public class Collections {

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> m) {
        return java.util.Collections.unmodifiableMap(m);
    }
}
