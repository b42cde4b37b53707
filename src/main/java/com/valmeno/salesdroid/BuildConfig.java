package com.valmeno.salesdroid;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valmeno.salesdroid";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "onebeauty";
    public static final int VERSION_CODE = 31;
    public static final String VERSION_NAME = "1.31";
}
