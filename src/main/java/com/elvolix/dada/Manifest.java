/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.elvolix.dada;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.elvolix.dada.permission.JPUSH_MESSAGE";
  }
}
