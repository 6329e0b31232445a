// Stand-in for the Taku (AnyThink) ad SDK, an ad service that cannot be reached here.
package com.anythink.core.api;

public interface ATSDKInitListener {
    void onSuccess();

    void onFail(String error);
}
