package com.dm.utils.crypt;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex text.
 */
public class Md5 {

    /** MD5 of the UTF-8 bytes of the text, 32 lowercase hex digits. */
    public static String getMd5ByString(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // Signum 1 keeps the value positive; %032x restores the leading zeros BigInteger
            // drops.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform; a null text also ends up here,
            // wrapped.
            throw new IllegalStateException(e);
        }
    }
}
