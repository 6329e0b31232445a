// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: compliance results.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> extra);
}
