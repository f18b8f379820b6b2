package com.elvitro.cybetec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvitro.cybetec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "5.4.2";
  public static final boolean LOGGING_ALLOWED = false;
  public static final String ENVIRONMENT_LABEL = "PROD";
  public static final java.lang.Integer JENKINS_BUILD = 20;
}
