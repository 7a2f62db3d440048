/*
 * Treats null and the empty string alike; a string of spaces counts as not empty.
 */
package com.mivino.applibrary.util;

public class ValidationUtilities {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
