package nl.symevan.oce.enterprise;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorvovex.myswisscom";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "store";
    public static final int VERSION_CODE = 211000004;
    public static final String VERSION_NAME = "10.0.4";
    // Fields from build type: release
    public static final long TIMESTAMP = 1588601653286L;
}
