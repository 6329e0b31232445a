// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: anti-addiction
// compliance. Every local player may play (500); the answer comes later on the main looper.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class TapTapCompliance {
    private static TapTapComplianceCallback callback;
    private static String sessionUserId;

    private TapTapCompliance() {}

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void startup(Activity activity, String userId) {
        sessionUserId = userId;
        new Handler(Looper.getMainLooper()).post(() -> {
            // A session ended by exit() before the answer reports nothing.
            if (userId.equals(sessionUserId) && callback != null) {
                callback.onComplianceResult(500, Collections.emptyMap());
            }
        });
    }

    public static void exit() {
        sessionUserId = null;
    }
}
