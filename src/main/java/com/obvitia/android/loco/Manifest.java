/*
 * Exposes the app's map-receive permission name as a constant for code to reference.
 */
package com.obvitia.android.loco;

/**
 * Permissions for this application.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.obvitia.android.loco.permission.MAPS_RECEIVE";
    }
}
