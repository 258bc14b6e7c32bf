/* Stand-in for the maker's components library (com.fentador.components.utils.StringUtil): string checks the app calls. */
package com.fentador.components.utils;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true when the string is null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
