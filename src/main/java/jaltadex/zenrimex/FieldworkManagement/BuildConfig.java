package jaltadex.zenrimex.FieldworkManagement;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jaltadex.zenrimex.FieldworkManagement";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "inet";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "1.32.130.242";
}
