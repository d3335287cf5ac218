package com.dm.utils;

import java.util.Collection;

/**
 * Input checks.
 */
public class DataValidation {

    /** True for null, blank text and empty collections; any other value is not empty. */
    public static boolean isEmpty(Object o) {
        if (o == null)
            return true;
        if (o instanceof Collection)
            return ((Collection<?>) o).isEmpty();
        // Other objects are judged by toString: the number 0 is not empty, "   " is empty.
        return o.toString().trim().length() == 0;
    }

    /** True for an 11-digit mainland mobile number starting with 1. */
    public static boolean checkMobile(String s) {
        // matches needs the whole text to fit, so spaces or a country prefix fail.
        return s != null && s.matches("1\\d{10}");
    }

    /** True when the text has between min and max characters, both included. */
    public static boolean checkLength(String s, int min, int max) {
        // Null always fails, whatever min is.
        return s != null && s.length() >= min && s.length() <= max;
    }
}
