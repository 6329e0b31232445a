// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: signs in a local
// player, answering later on the main looper as the real login screen does.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.UUID;

public final class TapTapLogin {
    private static TapTapAccount currentAccount;

    private TapTapLogin() {}

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            currentAccount = new TapTapAccount(UUID.randomUUID().toString());
            callback.onSuccess(currentAccount);
        });
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void logout() {
        currentAccount = null;
    }
}
