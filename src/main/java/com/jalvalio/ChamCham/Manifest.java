/*
 * Holds the package-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package com.jalvalio.ChamCham;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalvalio.ChamCham.gcm.permission.C2D_MESSAGE";
    }
}
