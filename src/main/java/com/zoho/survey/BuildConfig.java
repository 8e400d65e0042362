package com.zoho.survey;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zoho.survey.offline";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.2";
  public static final int VERSION_CODE = 43;
}
