// Stand-in for the Taku (AnyThink) ad SDK, an ad service that cannot be reached here: it starts at
// once and answers later on the main looper.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ATSDK {
    private ATSDK() {}

    public static void setNetworkLogDebug(boolean debug) {}

    public static void init(Context context, String appId, String appKey, ATNetworkConfig config, ATSDKInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static void start() {}
}
