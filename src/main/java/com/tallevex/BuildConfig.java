package com.tallevex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tallevex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao_online";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2.5";
}
