package com.sdk.leoapplication;

/**
 * Build configuration constants.
 */
public final class BuildConfig {
    /** Whether the build type is debuggable */
    public static final boolean DEBUG = false;

    /** Application ID. */
    public static final String APPLICATION_ID = "com.yhxxj_mhdl.jqsg";

    /** The build type. */
    public static final String BUILD_TYPE = "release";

    /** The combined flavor name for this APK. */
    public static final String FLAVOR = "s1_2_yhxxj_B";

    /** Version code. */
    public static final int VERSION_CODE = 100;

    /** Version name. */
    public static final String VERSION_NAME = "1.0.0";
}
