// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: a signed-in player.
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String openId;

    TapTapAccount(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
