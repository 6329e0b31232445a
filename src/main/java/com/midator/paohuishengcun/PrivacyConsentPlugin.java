/*
 * Answers the WebView's getStatus call with an accepted flag read from PrivacyConsentManager,
 * which is false when no decision has been saved.
 */
package com.midator.paohuishengcun;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Exposes the recorded privacy consent decision to the WebView.
 */
@CapacitorPlugin(name = "PrivacyConsent")
public class PrivacyConsentPlugin extends Plugin {
    @PluginMethod
    public void getStatus(PluginCall call) {
        JSObject result = new JSObject();
        result.put("accepted", PrivacyConsentManager.isAccepted(getContext()));
        call.resolve(result);
    }
}
