/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.telleza.durak;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telleza.durak.permission.C2D_MESSAGE";
    }
}
