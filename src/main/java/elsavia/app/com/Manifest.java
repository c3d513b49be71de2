/*
 * Holds the permission name string used for cloud-to-device messages.
 */
package elsavia.app.com;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "elsavia.ghuntur.com.permission.C2D_MESSAGE";
    }
}
