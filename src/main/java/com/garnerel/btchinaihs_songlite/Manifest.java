/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.garnerel.btchinaihs_songlite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garnerel.btchinaihs_songlite.permission.C2D_MESSAGE";
    }
}
