/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.mivino.applibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mivino.applibrary";
  public static final String BUILD_TYPE = "release";
}
