/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.lanmeto.anysharecloud;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lanmeto.anysharecloud.permission.JPUSH_MESSAGE";
  }
}
