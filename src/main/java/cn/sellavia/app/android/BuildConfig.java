package cn.sellavia.app.android;

/**
 * Written by hand (the Maven build generates none): the fields the code reads, for the shipped build.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.sellavia.app.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sellavia";
}
