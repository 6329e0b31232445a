package com.midator.paohuishengcun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The web page's side of the bridge: opens the game screen, calls plugins and records events. */
final class Page {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    /** Each event as "name state" or "name state requestId", in the order it came. */
    final List<String> events = new ArrayList<>();
    final List<JSObject> payloads = new ArrayList<>();

    private Page(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        listen("TapTap", "tapTapCompliance");
        listen("TakuAds", "takuInitialization");
        listen("TakuAds", "takuRewardedState");
        listen("TakuAds", "takuRewarded");
    }

    /** The game screen as the launcher opens it once the player agrees to the privacy dialog. */
    static Page agreeAndOpen() {
        PrivacyConsentActivity launcher = Robolectric.setupActivity(PrivacyConsentActivity.class);
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        if (consent != null) PrivacyConsentActivityTest.click(consent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrivacyConsentManager.isAccepted(launcher));
        return new Page(shadowOf(launcher).getNextStartedActivity());
    }

    /** The game screen started without any consent stored. */
    static Page openWithoutConsent() {
        return new Page(null);
    }

    /** Clears what a process keeps in static fields, as a fresh start of the app does. */
    static void newProcess() throws ReflectiveOperationException {
        setStatic(TakuAdsPlugin.class, "receipts", null);
        setStatic(TapTapPlugin.class, "gameAuthorized", false);
        TapTapLogin.logout();
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls a plugin method with string arguments given as name, value pairs. */
    PluginCall call(String plugin, String method, String... nameValues) {
        JSObject data = new JSObject();
        for (int i = 0; i < nameValues.length; i += 2) data.put(nameValues[i], nameValues[i + 1]);
        return activity.callPlugin(plugin, method, data);
    }

    static String state(PluginCall call) {
        return call.getResolvedData() == null ? null : call.getResolvedData().optString("state");
    }

    /** Runs what the main looper holds now, without moving the clock. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in through the TapTap plugin, as the page does before it shows an ad. */
    void signIn() {
        PluginCall login = call("TapTap", "loginAndAuthorize");
        idle();
        if (!"authorized".equals(state(login))) throw new AssertionError("sign-in failed: " + login.getResolvedData());
    }

    private void listen(String plugin, String event) {
        activity.getPlugin(plugin).addListener(event, payload -> {
            String requestId = payload.optString("requestId");
            events.add(event + " " + payload.optString("state") + (requestId.isEmpty() ? "" : " " + requestId));
            payloads.add(payload);
        });
    }
}
