// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: analytics settings,
// which the local sign-in does not need.
package com.taptap.sdk.core;

public class TapTapEventOptions {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableTapTapEvent(boolean enableTapTapEvent) {
            return this;
        }

        public Builder channel(String channel) {
            return this;
        }

        public TapTapEventOptions build() {
            return new TapTapEventOptions();
        }
    }
}
