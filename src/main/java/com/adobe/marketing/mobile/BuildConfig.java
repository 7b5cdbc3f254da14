package com.adobe.marketing.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.adobe.marketing.mobile";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.adobe.marketing.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phoneCoreBundle";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.5.2";
  // Fields from product flavor: phone
  public static final String FLAVOR_target = "phone";
  // Fields from product flavor: coreBundle
  public static final String FLAVOR_coreImplementation = "coreBundle";
}
