package com.elritix.pororocook.pack;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elritix.pororocook.pack";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.1.4";
  public static final int VERSION_CODE = 30;
}
