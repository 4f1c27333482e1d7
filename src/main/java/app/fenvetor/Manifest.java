/*
 * Holds one string constant that names a custom message permission.
 */
package app.fenvetor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.appname.permission.C2D_MESSAGE";
    }
}
