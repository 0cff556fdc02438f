package com.selbemex.boosjapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selbemex.boosjapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_tengxun";
    public static final int VERSION_CODE = 79;
    public static final String VERSION_NAME = "2.7.0";
}
