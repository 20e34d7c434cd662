/*
 * Exposes the custom C2D_MESSAGE permission name as a string constant.
 */
package com.ralvilin.ralvilin;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralvilin.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
