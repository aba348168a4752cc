/*
 * Holds the custom permission name used for receiving MiPush messages.
 */
package com.garnevex.chop;

public final class PermissionConstants {

    public static final class PushPermissions {

        public static final String MIPUSH_RECEIVE = "com.garnevex.chop.permission.MIPUSH_RECEIVE";
    }
}
