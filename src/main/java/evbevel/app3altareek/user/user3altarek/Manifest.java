/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package evbevel.app3altareek.user.user3altarek;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "evbevel.app3altareek.user.user3altarek.permission.C2D_MESSAGE";
    }
}
