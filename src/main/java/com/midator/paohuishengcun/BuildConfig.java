package com.midator.paohuishengcun;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.midator.paohuishengcun";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.4";
    public static final int VERSION_CODE = 10;
    public static final boolean DEBUG = false;
    public static final String TAKU_APP_ID = "TAKU_APP_ID_PLACEHOLDER";
    public static final String TAKU_APP_KEY = "TAKU_APP_KEY_PLACEHOLDER";
    public static final String TAKU_REWARDED_PLACEMENT_ID = "TAKU_REWARDED_PLACEMENT_ID_PLACEHOLDER";
    public static final String TAPTAP_CHANNEL = "taptap";
    public static final String TAPTAP_CLIENT_ID = "TAPTAP_CLIENT_ID_PLACEHOLDER";
    public static final String TAPTAP_CLIENT_TOKEN = "TAPTAP_CLIENT_TOKEN_PLACEHOLDER";
}
