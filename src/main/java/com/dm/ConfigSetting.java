package com.dm;

/**
 * dlib switches.
 */
public class ConfigSetting {

    /** Whether uncaught exceptions are written to the crash log. */
    public static boolean CRASH_LOG_ENABLE = true;
}
