package com.lanmeto.anysharecloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmeto.anysharecloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anysharecloud";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.0.0";
}
