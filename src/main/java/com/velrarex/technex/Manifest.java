package com.velrarex.technex;

/*
 * Permission name constants used for GCM and Maps.
 */
public final class Manifest {
    /**
     * String constants naming the app's custom GCM message and Maps receive permissions.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.velrarex.technex.permission.C2D_MESSAGE" ;
        public static final java.lang.String MAPS_RECEIVE = "com.velrarex.technex.permission.MAPS_RECEIVE" ;
    }
}
