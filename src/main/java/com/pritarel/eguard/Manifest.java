/*
 * Holds the string name of the app's own JPUSH_MESSAGE permission as a compile-time constant.
 */
package com.pritarel.eguard;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.pritarel.eguard.permission.JPUSH_MESSAGE";
    }
}
