package com.quaralia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quaralia.mobileframenew.mshield.zjtest";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zjupperversion";
  public static final int VERSION_CODE = 20180917;
  public static final String VERSION_NAME = "2.1.3";
}
