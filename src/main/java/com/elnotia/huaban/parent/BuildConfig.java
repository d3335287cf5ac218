package com.elnotia.huaban.parent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
