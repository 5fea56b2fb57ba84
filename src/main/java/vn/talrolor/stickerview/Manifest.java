/*
 * Holds a permission name string as a constant.
 */
package vn.talrolor.stickerview;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "snackonscreen.star.com.permission.C2D_MESSAGE";

    }
}
