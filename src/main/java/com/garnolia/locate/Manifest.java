/*
 * Exposes one permission name as a string constant in a nested class.
 */
package com.garnolia.locate;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.brileza.mix.permission.MAPS_RECEIVE";
    }
}
