// Stand-in for the Taku (AnyThink) ad SDK, an ad service that cannot be reached here: per-network
// settings, none of which the stand-in needs.
package com.anythink.core.api;

public class ATNetworkConfig {}
