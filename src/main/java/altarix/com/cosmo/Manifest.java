/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package altarix.com.cosmo;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "altarix.com.cosmo.permission.C2D_MESSAGE";
  }
}
