// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here.
package com.taptap.sdk.core;

import android.content.Context;

public final class TapTapSdk {
    private TapTapSdk() {}

    // The stand-in needs nothing from the options: it signs in a local player.
    public static void init(Context context, TapTapSdkOptions options, Object... moduleOptions) {}
}
