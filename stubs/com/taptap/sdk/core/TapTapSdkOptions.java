// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: the client settings,
// which the local sign-in does not need.
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    public TapTapSdkOptions(String clientId, String clientToken, int region) {}

    public void setEnableLog(boolean enableLog) {}
}
