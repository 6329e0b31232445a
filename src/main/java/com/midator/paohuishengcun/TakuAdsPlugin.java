/*
 * Bridges JavaScript, through a Capacitor plugin, to the AnyThink (Taku) rewarded-video SDK. It
 * gates SDK startup on privacy consent and build-time configuration, and starts auto-loading for
 * one placement. It shows ads tagged with a caller-supplied request ID. Each show is recorded in a
 * process-wide RewardedReceiptJournal backed by SharedPreferences, so the page can later query,
 * acknowledge or cancel the outcome even if it missed an event. activeRequestId marks the single
 * show in flight, and SDK callbacks notify JavaScript only while their request ID still matches it
 * and the plugin is not destroyed. Callers must run initialize, then preloadRewarded, then
 * showRewarded.
 */
package com.midator.paohuishengcun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "TakuAds")
public class TakuAdsPlugin extends Plugin {
    private static final String LOG_TAG = "TakuAdsPlugin";
    /**
     * Values come from the build configuration; if one is empty, hasConfiguration or
     * hasRewardedPlacement rejects the calls that depend on it.
     */
    private static final String TAKU_APP_ID = BuildConfig.TAKU_APP_ID;
    private static final String TAKU_APP_KEY = BuildConfig.TAKU_APP_KEY;
    private static final String TAKU_REWARDED_PLACEMENT_ID = BuildConfig.TAKU_REWARDED_PLACEMENT_ID;
    /**
     * Static, so every plugin instance in the process shares one journal and one preferences file;
     * receipts() creates it lazily.
     */
    private static RewardedReceiptJournal receipts;

    /**
     * Volatile so a write made inside an SDK callback is seen by plugin methods running on other
     * threads.
     */
    private volatile boolean initialized;
    /**
     * Blocks a second init while one is pending; each outcome of the init listener clears it.
     */
    private boolean initializing;
    /**
     * Read and set only inside preloadRewarded's UI-thread block, so auto-load is registered once
     * per plugin instance.
     */
    private boolean rewardedAutoLoadInitialized;
    /**
     * Empty means no show is in flight. showRewarded sets it after the journal accepts the
     * request, and finishShow or handleOnDestroy clears it. Callbacks compare against it to drop
     * stale events.
     */
    private volatile String activeRequestId = "";
    /**
     * Set by handleOnDestroy; once true, no further events are sent to JavaScript.
     */
    private volatile boolean destroyed;

    /**
     * The class lock makes concurrent first calls build a single journal. The Storage adapter
     * persists only one requestId/state pair.
     */
    private RewardedReceiptJournal receipts() {
        synchronized (TakuAdsPlugin.class) {
            if (receipts == null) {
            SharedPreferences preferences = getContext()
                    .getApplicationContext()
                .getSharedPreferences("taku_rewarded_receipt_v1", Context.MODE_PRIVATE);
            receipts = new RewardedReceiptJournal(new RewardedReceiptJournal.Storage() {
                @Override
                public String readRequestId() {
                    return preferences.getString("requestId", "");
                }

                @Override
                public String readState() {
                    // When nothing has been stored yet, the journal reads the state
                    // "rewarded_unknown".
                    return preferences.getString("state", "rewarded_unknown");
                }

                @Override
                public boolean write(String requestId, String state) {
                    // commit() writes synchronously and returns whether it succeeded, so the
                    // journal learns when persistence failed.
                    return preferences.edit()
                            .putString("requestId", requestId)
                            .putString("state", state)
                            .commit();
                }
            });
            }
            return receipts;
        }
    }

    @PluginMethod
    public void getRewardedResult(PluginCall call) {
        String requestId = call.getString("requestId", "");
        // The second argument tells the journal whether the request is still live. It is true only
        // while the ID matches activeRequestId and the plugin is alive, so after finishShow clears
        // the slot the same ID reports false.
        call.resolve(event(
            receipts().result(requestId, requestId.equals(activeRequestId) && !destroyed),
            requestId));
    }

    @PluginMethod
    public void acknowledgeRewarded(PluginCall call) {
        String requestId = call.getString("requestId", "");
        try {
            // Journal failures arrive as RuntimeException and become rejections, with safeMessage
            // supplying a fallback when the message is null or empty.
            receipts().acknowledge(requestId);
            call.resolve(event(
                receipts().result(requestId, requestId.equals(activeRequestId) && !destroyed),
                requestId));
        } catch (RuntimeException exception) {
            call.reject(safeMessage(exception.getMessage()));
        }
    }

    @PluginMethod
    public void cancelRewarded(PluginCall call) {
        String requestId = call.getString("requestId", "");
        try {
            receipts().cancel(requestId);
            call.resolve(event(
                receipts().result(requestId, requestId.equals(activeRequestId) && !destroyed),
                requestId));
        } catch (RuntimeException exception) {
            call.reject(safeMessage(exception.getMessage()));
        }
    }

    @PluginMethod
    public void initialize(PluginCall call) {
        // Consent is checked before the already-initialized shortcut, so even a repeat call fails
        // without consent.
        if (!PrivacyConsentManager.isAccepted(getContext())) {
            Log.w(LOG_TAG, "Initialization rejected: privacy consent has not been granted.");
            call.reject("Privacy consent is required before initializing Taku.");
            return;
        }
        if (!hasConfiguration()) {
            Log.e(LOG_TAG, "Initialization rejected: app ID or app key is missing.");
            call.reject("Taku configuration is missing. Set appId and appKey before initializing ads.");
            return;
        }
        if (initialized) {
            Log.i(LOG_TAG, "SDK already initialized.");
            call.resolve(status("initialized"));
            return;
        }
        // A second call during a pending init is rejected, not queued; only the first call is
        // settled by the listener.
        if (initializing) {
            Log.w(LOG_TAG, "Initialization request ignored: SDK initialization is already in progress.");
            call.reject("Taku SDK initialization is already in progress.");
            return;
        }

        initializing = true;
        Log.i(LOG_TAG, "Starting Taku SDK initialization.");
        // The SDK is initialized on the UI thread, which needs a non-null activity here.
        getActivity().runOnUiThread(() -> {
            ATSDK.setNetworkLogDebug(false);
            ATSDK.init(getContext().getApplicationContext(), TAKU_APP_ID, TAKU_APP_KEY, new ATNetworkConfig(), new ATSDKInitListener() {
                @Override public void onSuccess() {
                    // start() is called only after a successful init, before the flags flip.
                    ATSDK.start();
                    initialized = true;
                    initializing = false;
                    Log.i(LOG_TAG, "Taku SDK initialization succeeded; ATSDK.start() called.");
                    call.resolve(status("initialized"));
                    // Besides settling the call, the result is broadcast so other page listeners
                    // learn of it.
                    notifyListeners("takuInitialization", status("initialized"));
                }

                @Override public void onFail(String error) {
                    initializing = false;
                    Log.e(LOG_TAG, "Taku SDK initialization failed: " + safeMessage(error));
                    call.reject("Taku SDK initialization failed: " + error);
                    // initialized stays false, so a later initialize call can retry from scratch.
                    notifyListeners("takuInitialization", error("initialization_failed", error));
                }
            });
        });
    }

    @PluginMethod
    public void preloadRewarded(PluginCall call) {
        if (!ensureInitialized(call) || !hasRewardedPlacement(call)) return;
        getActivity().runOnUiThread(() -> {
            // Later preloads skip registration and only report current readiness.
            if (!rewardedAutoLoadInitialized) {
                Log.i(LOG_TAG, "Starting rewarded-ad auto-load.");
                ATRewardVideoAutoAd.init(getContext().getApplicationContext(), new String[]{TAKU_REWARDED_PLACEMENT_ID}, new ATRewardVideoAutoLoadListener() {
                    @Override public void onRewardVideoAutoLoaded(String placementId) {
                        Log.i(LOG_TAG, "Rewarded ad loaded: " + describePlacement(placementId));
                        notifyListeners("takuRewardedState", status("rewarded_loaded"));
                    }

                    @Override public void onRewardVideoAutoLoadFail(String placementId, AdError error) {
                        Log.e(LOG_TAG, "Rewarded ad load failed: " + describePlacement(placementId) + ", " + formatError(error));
                        notifyListeners("takuRewardedState", error("rewarded_load_failed", formatError(error)));
                    }
                });
                rewardedAutoLoadInitialized = true;
            }
            // Resolves immediately with the current readiness; load completion or failure arrives
            // later as takuRewardedState events.
            boolean ready = ATRewardVideoAutoAd.isAdReady(TAKU_REWARDED_PLACEMENT_ID);
            Log.i(LOG_TAG, "Rewarded ad preload state: " + (ready ? "ready" : "loading") + ".");
            call.resolve(status(ready ? "rewarded_ready" : "rewarded_loading"));
        });
    }

    @PluginMethod
    public void showRewarded(PluginCall call) {
        if (!ensureInitialized(call) || !hasRewardedPlacement(call)) return;
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(LOG_TAG, "Rewarded ad show failed: no foreground activity.");
            call.reject("No foreground activity is available to show the rewarded ad.");
            return;
        }

        // Guards run in order: authorization, no show in flight, ad ready, request ID present,
        // journal begin. Any failure rejects without changing activeRequestId.
        activity.runOnUiThread(() -> {
            if (!TapTapPlugin.isGameAuthorized()) {
                call.reject("请先完成 TapTap 登录和实名认证。");
                return;
            }
            // Only one show may be in flight; a second request waits until finishShow clears the
            // slot.
            if (!activeRequestId.isEmpty()) {
                call.reject("广告正在播放，请等待关闭。");
                return;
            }
            if (!ATRewardVideoAutoAd.isAdReady(TAKU_REWARDED_PLACEMENT_ID)) {
                Log.w(LOG_TAG, "Rewarded ad show rejected: ad is not ready.");
                call.reject("Rewarded ad is not ready. Call preloadRewarded and wait for takuRewardedState.");
                return;
            }
            String requestId = call.getString("requestId", "");
            if (requestId.isEmpty()) {
                call.reject("An ad request ID is required.");
                return;
            }
            try {
                // The journal entry exists before activeRequestId is set and before show is
                // called, so a reward callback always finds a begun entry.
                receipts().begin(requestId);
            } catch (RuntimeException exception) {
                call.reject(safeMessage(exception.getMessage()));
                return;
            }
            activeRequestId = requestId;

            Log.i(LOG_TAG, "Showing rewarded ad: requestId=" + requestId);
            try {
                // Each listener captures its own requestId, so late callbacks from an earlier show
                // are filtered out by notifyCurrent and finishShow.
                ATRewardVideoAutoAd.show(activity, TAKU_REWARDED_PLACEMENT_ID, new ATRewardVideoAutoEventListener() {
                    @Override public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                        Log.i(LOG_TAG, "Rewarded ad playback started: " + describeAdInfo(entity) + ", requestId=" + requestId);
                        notifyCurrent("rewarded_started", requestId);
                    }

                    @Override public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                        Log.i(LOG_TAG, "Rewarded ad playback ended: " + describeAdInfo(entity) + ", requestId=" + requestId);
                        notifyCurrent("rewarded_finished", requestId);
                    }

                    @Override public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                        Log.e(LOG_TAG, "Rewarded ad playback failed: " + formatError(error) + ", " + describeAdInfo(entity) + ", requestId=" + requestId);
                        finishShow(requestId, "rewarded_play_failed", formatError(error));
                    }

                    @Override public void onRewardedVideoAdClosed(ATAdInfo entity) {
                        Log.i(LOG_TAG, "Rewarded ad closed: " + describeAdInfo(entity) + ", requestId=" + requestId);
                        finishShow(requestId, "rewarded_closed", "");
                    }

                    @Override public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                        Log.i(LOG_TAG, "Rewarded ad clicked: " + describeAdInfo(entity) + ", requestId=" + requestId);
                        notifyCurrent("rewarded_clicked", requestId);
                    }

                    @Override public void onReward(ATAdInfo entity) {
                        Log.i(LOG_TAG, "Rewarded ad reward callback: " + describeAdInfo(entity) + ", requestId=" + requestId);
                        // The reward is journaled on the UI thread whether or not the request is
                        // still active. takuRewarded fires only when reward() returns true and the
                        // plugin is alive.
                        activity.runOnUiThread(() -> {
                            try {
                                if (receipts().reward(requestId) && !destroyed) {
                                    notifyListeners("takuRewarded", event("rewarded", requestId));
                                }
                            } catch (RuntimeException exception) {
                                // A journal failure here is reported as a play failure for this
                                // request rather than thrown into the SDK callback.
                                if (!destroyed) {
                                    notifyListeners(
                                        "takuRewardedState",
                                        error(
                                            "rewarded_play_failed",
                                            safeMessage(exception.getMessage()),
                                            requestId));
                                }
                            }
                        });
                    }
                });
                // Resolves as soon as show has been requested; the outcome arrives through the
                // events above.
                call.resolve(event("rewarded_showing", requestId));
            } catch (RuntimeException exception) {
                // A synchronous throw from show goes through finishShow so the journal entry and
                // the active slot are released.
                finishShow(requestId, "rewarded_play_failed", safeMessage(exception.getMessage()));
                call.reject("广告无法打开，请稍后重试。");
            }
        });
    }

    /**
     * Events for a request that is no longer active, or after destroy, are dropped.
     */
    private void notifyCurrent(String state, String requestId) {
        if (!destroyed && requestId.equals(activeRequestId)) {
            notifyListeners("takuRewardedState", event(state, requestId));
        }
    }

    /**
     * The journal is updated first, even after destroy, so the stored outcome survives. If finish
     * throws, the outcome becomes rewarded_play_failed with the exception message. The UI-thread
     * block then clears the slot only if it still holds this request, emits the final state (with
     * an empty message for a normal close), then emits current readiness.
     */
    private void finishShow(String requestId, String state, String message) {
        try {
            receipts().finish(requestId, state);
        } catch (RuntimeException exception) {
            state = "rewarded_play_failed";
            message = safeMessage(exception.getMessage());
        }
        if (destroyed) return;
        String finalState = state;
        String finalMessage = message;
        getActivity().runOnUiThread(() -> {
            // A repeated close or fail for an already-finished request stops here and emits
            // nothing twice.
            if (!requestId.equals(activeRequestId)) return;
            activeRequestId = "";
            adActivityPaused = false;
            notifyListeners("takuRewardedState", error(finalState, finalMessage, requestId));
            // This second event tells the page whether the next ad can be shown immediately or is
            // still loading.
            notifyListeners("takuRewardedState", status(ATRewardVideoAutoAd.isAdReady(TAKU_REWARDED_PLACEMENT_ID)
                    ? "rewarded_ready"
                    : "rewarded_loading"));
        });
    }

    @PluginMethod
    public void isRewardedReady(PluginCall call) {
        // Short-circuits, so the SDK is queried only when initialized, idle and configured. An
        // uninitialized SDK gives false instead of a rejection.
        boolean ready = initialized
                && activeRequestId.isEmpty()
                && hasRewardedPlacement()
                && ATRewardVideoAutoAd.isAdReady(TAKU_REWARDED_PLACEMENT_ID);
        Log.d(LOG_TAG, "Rewarded ad readiness check: " + ready + ".");
        JSObject result = new JSObject();
        result.put("ready", ready);
        call.resolve(result);
    }

    private boolean ensureInitialized(PluginCall call) {
        if (initialized) return true;
        Log.w(LOG_TAG, "Taku SDK call rejected: SDK is not initialized.");
        call.reject("Taku SDK is not initialized. Call initialize after privacy consent.");
        return false;
    }

    private boolean hasRewardedPlacement(PluginCall call) {
        if (hasRewardedPlacement()) return true;
        Log.e(LOG_TAG, "Rewarded-ad call rejected: placement ID is missing.");
        call.reject("Taku rewarded placement ID is missing.");
        return false;
    }

    private boolean hasConfiguration() {
        return !TAKU_APP_ID.isEmpty() && !TAKU_APP_KEY.isEmpty();
    }

    private boolean hasRewardedPlacement() {
        return !TAKU_REWARDED_PLACEMENT_ID.isEmpty();
    }

    private JSObject status(String state) {
        JSObject value = new JSObject();
        value.put("state", state);
        return value;
    }

    private JSObject event(String state, String requestId) {
        JSObject value = status(state);
        value.put("requestId", requestId);
        return value;
    }

    private JSObject error(String state, String message) {
        return error(state, message, "");
    }

    private JSObject error(String state, String message, String requestId) {
        JSObject value = event(state, requestId);
        value.put("message", message);
        return value;
    }

    /**
     * Joins code and description; for example, code 4001 with description "no fill" gives "4001:
     * no fill".
     */
    private String formatError(AdError error) {
        return error == null
                ? "Unknown Taku SDK error."
                : error.getCode() + ": " + error.getDesc();
    }

    /**
     * Logs only whether a placement was given, never its value.
     */
    private String describePlacement(String placementId) {
        return placementId == null || placementId.isEmpty()
                ? "placement=<empty>"
                : "placement=<configured>";
    }

    private String describeAdInfo(ATAdInfo adInfo) {
        if (adInfo == null) return "channel=unknown";
        return "channel=" + readAdInfoValue(adInfo, "getNetworkName")
                + ", networkId=" + readAdInfoValue(adInfo, "getNetworkFirmId")
                + ", sourceId=" + readAdInfoValue(adInfo, "getAdsourceId");
    }

    // Getters are looked up reflectively so a missing one yields "unknown" instead of failing.
    private String readAdInfoValue(ATAdInfo adInfo, String methodName) {
        try {
            Object value = ATAdInfo.class.getMethod(methodName).invoke(adInfo);
            return value == null ? "unknown" : String.valueOf(value);
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    private String safeMessage(String message) {
        return message == null || message.isEmpty()
                ? "Unknown Taku SDK error."
                : message;
    }

    /**
     * Clearing the slot makes pending callbacks silent, while the journal keeps the record for a
     * later instance to query.
     */
    @Override protected void handleOnDestroy() {
        destroyed = true;
        activeRequestId = "";
        super.handleOnDestroy();
    }

    /**
     * True only between a pause during a show and the next resume or finishShow.
     */
    private boolean adActivityPaused;

    /**
     * A pause while a show is in flight is reported to JavaScript as rewarded_backgrounded.
     */
    @Override protected void handleOnPause() {
        if (!activeRequestId.isEmpty()) {
            adActivityPaused = true;
            notifyCurrent("rewarded_backgrounded", activeRequestId);
        }
        super.handleOnPause();
    }

    @Override protected void handleOnResume() {
        super.handleOnResume();
        // rewarded_resumed is sent only when the matching pause was recorded and the same show is
        // still active.
        if (adActivityPaused && !activeRequestId.isEmpty()) {
            adActivityPaused = false;
            notifyCurrent("rewarded_resumed", activeRequestId);
        }
    }
}
