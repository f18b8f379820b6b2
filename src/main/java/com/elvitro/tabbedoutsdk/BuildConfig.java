package com.elvitro.tabbedoutsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvitro.tabbedoutsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean LOGGING_ALLOWED = false;
  public static final String ENVIRONMENT_LABEL = "PROD";
  public static final boolean SKIP_CREDIT_CARD_VERIFICATION = false;
}
