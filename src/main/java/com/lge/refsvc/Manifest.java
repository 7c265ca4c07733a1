/*
 * Holds the package's MAPS_RECEIVE permission name as a string constant.
 */
package com.lge.refsvc;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.lge.refsvc.permission.MAPS_RECEIVE";
    }
}
