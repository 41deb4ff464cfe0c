/*
 * Holds a permission name string as a compile-time constant.
 */
package es.ixlefen.sefarad;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="es.enoe.sefarad.permission.MAPS_RECEIVE";
  }
}
