/**
 * Written by hand, as the build would generate it: the field that the code reads.
 */
package com.mivino.applibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
