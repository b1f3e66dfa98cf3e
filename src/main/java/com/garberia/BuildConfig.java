package com.garberia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garberia.rmc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rmcProd";
  public static final String FLAVOR_brand = "rmc";
  public static final String FLAVOR_environment = "prod";
  public static final int VERSION_CODE = 212050;
  public static final String VERSION_NAME = "7.9.2";
}
