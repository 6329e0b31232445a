// Stand-in for the hybrid bridge (Capacitor), which cannot run here: one call from the page.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject resolvedData;
    private String rejectMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void resolve(JSObject data) {
        resolvedData = data;
    }

    public void reject(String message) {
        rejectMessage = message;
    }

    // What the page gets back: null until the plugin resolves or rejects the call.
    public JSObject getResolvedData() {
        return resolvedData;
    }

    public String getRejectMessage() {
        return rejectMessage;
    }
}
