package com.dm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing.
 */
public class DateUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** The date as yyyy-MM-dd. */
    public static String formatDate(Date date) {
        return formatDate(date, DATE);
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat per call, since instances are not thread-safe; default locale and
        // time zone apply.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Same as {@link #parse(String)}. */
    public static Date string2Date(String s) {
        return parse(s);
    }

    /** Parses yyyy-MM-dd HH:mm:ss, or else yyyy-MM-dd; null when neither fits. */
    public static Date parse(String s) {
        // The longer pattern goes first: DATE would accept the front of a date-time text and drop
        // its time.
        Date d = parse(s, DATE_TIME);
        return d != null ? d : parse(s, DATE);
    }

    /** Parses with the pattern; null when the text does not fit. */
    public static Date parse(String s, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole seconds from b to a (positive when a is later). */
    public static int intervalSeconds(Date a, Date b) {
        // Truncated toward zero: 1500 ms gives 1, -1500 ms gives -1. Spans beyond about 68 years
        // don't fit an int and wrap.
        return (int) ((a.getTime() - b.getTime()) / 1000);
    }

    /** Today as yyyy-MM-dd. */
    public static String getNowDate() {
        return formatDate(new Date());
    }

    /** This month as yyyy-MM. */
    public static String getNowMonth() {
        return formatDate(new Date(), "yyyy-MM");
    }
}
