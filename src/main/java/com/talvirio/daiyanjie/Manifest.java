/*
 * Holds one permission name string as a constant in a nested permission class.
 */
package com.talvirio.daiyanjie;

public final class Manifest {
    public static final class permission {
        public static final String mijian = "getui.permission.GetuiService.com.yiqi.mijian";
    }
}
