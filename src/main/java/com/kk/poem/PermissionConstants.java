/*
 * Holds the custom permission name used for receiving Xiaomi push messages.
 */
package com.kk.poem;

/**
 * 说明：所有自定义权限类入口
 */

public final class PermissionConstants {
    public static final class MiPushPermission {
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.kk.poem.permission.MIPUSH_RECEIVE";
    }
}
