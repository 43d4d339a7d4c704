package com.fennovel.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennovel.mibike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mibike";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.4";
  // Fields from build type: release
  public static final boolean DEBUG_LOG = false;
}
