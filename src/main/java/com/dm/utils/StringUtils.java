/*
 * Builds random alphanumeric strings, drawing each character on its own from a 62-character
 * alphabet through one shared Random.
 */
package com.dm.utils;

import java.util.Random;

/**
 * Text helpers.
 */
public class StringUtils {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /** Random letters and digits of the given length. */
    public static String RandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        // A zero length gives an empty string.
        for (int i = 0; i < length; i++)
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }
}
