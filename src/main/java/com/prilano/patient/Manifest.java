/*
 * Holds the app's custom maps receive permission name as a constant.
 */
package com.prilano.patient;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.prilano.patient.permission.MAPS_RECEIVE";
    }
}
