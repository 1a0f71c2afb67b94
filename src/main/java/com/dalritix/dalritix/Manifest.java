/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package com.dalritix.dalritix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalritix.dalritix.permission.C2D_MESSAGE";
    }
}
