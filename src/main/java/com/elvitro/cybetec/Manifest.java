/*
 * Holds the app's custom permission name strings as constants in a nested permission class.
 */
package com.elvitro.cybetec;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.elvitro.cybetec.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE = "com.elvitro.cybetec.permission.C2D_MESSAGE";
  }
}
