package com.quamelin.quamelin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quamelin.quamelin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 26041401;
  public static final String VERSION_NAME = "1.0.2";
}
