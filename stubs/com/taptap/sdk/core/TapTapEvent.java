// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: the analytics user.
package com.taptap.sdk.core;

import org.json.JSONObject;

public final class TapTapEvent {
    private static String userId;

    private TapTapEvent() {}

    public static void setUserId(String id, JSONObject properties) {
        userId = id;
    }

    public static void clearUser() {
        userId = null;
    }
}
