package com.fendetra.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fendetra.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20402003;
  public static final String VERSION_NAME = "2.4.2.3";
}
