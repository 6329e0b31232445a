// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: compliance settings,
// which the local compliance check does not need.
package com.taptap.sdk.compliance.option;

public class TapTapComplianceOptions {
    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {}
}
