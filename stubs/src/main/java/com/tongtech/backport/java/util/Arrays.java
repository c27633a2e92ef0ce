// Stand-in for the host's backport of java.util.Arrays (hands on to java.util).
package com.tongtech.backport.java.util;

import java.util.List;

public class Arrays {

    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return java.util.Arrays.asList(a);
    }
}
