/*
 * Holds the push-messaging permission name as a compile-time constant.
 */
package com.king.syslearning;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.king.syslearning.permission.JPUSH_MESSAGE";
    }
}
