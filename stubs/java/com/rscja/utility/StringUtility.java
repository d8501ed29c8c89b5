// Stand-in for the Chainway device SDK's StringUtility (device only).
package com.rscja.utility;

public final class StringUtility {
    private StringUtility() {}

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
