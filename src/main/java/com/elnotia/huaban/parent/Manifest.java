/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.elnotia.huaban.parent;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.elnotia.huaban.parent.permission.JPUSH_MESSAGE";
    }
}
