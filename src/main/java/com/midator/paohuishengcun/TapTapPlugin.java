/*
 * Connects the web layer, through Capacitor plugin methods, to the TapTap login, compliance and
 * event SDKs. A loginAndAuthorize call passes consent and configuration checks. Then, on the UI
 * thread, it initializes the SDK if needed, reuses a cached account or runs an interactive login,
 * binds the openId for event tracking and starts compliance. The registered compliance callback
 * then decides whether play is authorized. At most one authorization call waits in
 * pendingAuthorizationCall, and completePending resolves it on login failure, compliance result,
 * cancellation or destroy.
 */
package com.midator.paohuishengcun;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;

import org.json.JSONObject;

@CapacitorPlugin(name = "TapTap")
public class TapTapPlugin extends Plugin {

    /**
     * Static so the flag outlives any one plugin instance and can be read without an instance.
     * Volatile because getStatus and package callers may read it off the UI thread, where most
     * writes happen.
     */
    private static volatile boolean gameAuthorized = false;

    /**
     * Package-private read access for other classes in this package.
     */
    static boolean isGameAuthorized() {
        return gameAuthorized;
    }
    private static final String LOG_TAG = "TapTapPlugin";

    /**
     * The one outstanding loginAndAuthorize call; non-null means an attempt is underway, and only
     * completePending clears it.
     */
    private PluginCall pendingAuthorizationCall;
    /**
     * Set only after init and callback registration both succeed, so an init that throws is tried
     * again on the next attempt.
     */
    private boolean initialized;
    // Incremented on each new attempt or cancellation so stale login callbacks are ignored.
    private int authorizationGeneration;
    /**
     * The openId currently set as the event user, or null; lets binding skip repeat setUserId
     * calls and lets clearing skip when nothing is bound.
     */
    private String boundOpenId;

    @PluginMethod
    public void getStatus(@NonNull PluginCall call) {
        // Reports only the flag, with code 0 and an empty message; an attempt in progress still
        // reads as blocked.
        call.resolve(result(gameAuthorized ? "authorized" : "blocked", 0, ""));
    }

    @PluginMethod
    public void cancelAuthorization(@NonNull PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // Bumping the generation first makes callbacks from the abandoned login return early;
            // the waiting loginAndAuthorize call is resolved as cancelled before this call
            // resolves.
            authorizationGeneration++;
            gameAuthorized = false;
            completePending(result("cancelled", 0, "登录已取消，请重试。"));
            if (initialized) {
                TapTapCompliance.exit();
            }
            clearTrackingUser();
            call.resolve(status("cancelled"));
        });
    }

    @PluginMethod
    public void loginAndAuthorize(@NonNull PluginCall call) {
        // These precondition failures reject the call, whereas every later failure resolves it
        // with state "error".
        if (!PrivacyConsentManager.isAccepted(getContext())) {
            Log.w(LOG_TAG, "Authorization rejected: privacy consent has not been granted.");
            call.reject("请重新打开游戏并确认隐私说明。");
            return;
        }

        if (!hasConfiguration()) {
            Log.e(LOG_TAG, "Authorization rejected: TapTap client configuration is missing.");
            call.reject("登录配置缺失，请联系开发者。");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            call.reject("游戏尚未就绪，请重新打开游戏。");
            return;
        }

        // Authorization, cancellation and exit all run on the UI thread, so they do not interleave
        // on the pending call or the generation counter.
        activity.runOnUiThread(() -> beginAuthorization(activity, call));
    }

    @PluginMethod
    public void exitCompliance(@NonNull PluginCall call) {
        // Unlike cancelAuthorization, this leaves any pending authorization call and the
        // generation counter untouched.
        if (!initialized) {
            call.resolve(status("not_initialized"));
            return;
        }

        getActivity().runOnUiThread(() -> {
            gameAuthorized = false;
            TapTapCompliance.exit();
            clearTrackingUser();
            call.resolve(status("exited"));
        });
    }

    private void beginAuthorization(@NonNull Activity activity, @NonNull PluginCall call) {
        // Already authorized: answers at once with success code 500 and makes no SDK call.
        if (gameAuthorized) {
            call.resolve(result("authorized", 500, ""));
            return;
        }
        if (pendingAuthorizationCall != null) {
            call.resolve(result("in_progress", 0, "登录正在进行，请稍候。"));
            return;
        }

        // An init failure resolves rather than rejects and sets no pending call, so a retry runs
        // init again.
        try {
            initializeIfNeeded(activity);
        } catch (Exception exception) {
            Log.e(LOG_TAG, "TapTap initialization failed.", exception);
            call.resolve(result("error", 0, "登录服务暂不可用，请检查网络后重试。"));
            return;
        }

        // Stored before login or compliance starts, so any later completePending resolves this
        // call; the incremented generation is captured for the callbacks below.
        pendingAuthorizationCall = call;
        gameAuthorized = false;
        int generation = ++authorizationGeneration;
        try {
            // A cached account with a non-empty openId skips the login screen and goes straight to
            // compliance.
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            if (currentAccount != null && !isEmpty(currentAccount.getOpenId())) {
                Log.i(LOG_TAG, "Using cached TapTap account for compliance authorization.");
                startCompliance(activity, currentAccount);
                return;
            }
            Log.i(LOG_TAG, "Starting interactive TapTap login.");
            TapTapLogin.loginWithScopes(
                activity,
                new String[] { "public_profile", "basic_info" },
                new TapTapCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount account) {
                        // Also requires a pending call, so a success arriving after the attempt
                        // already completed does not start compliance again.
                        if (generation != authorizationGeneration || pendingAuthorizationCall == null) {
                            return;
                        }
                        Log.i(LOG_TAG, "TapTap login succeeded; starting compliance authorization.");
                        startCompliance(activity, account);
                    }

                    @Override
                    public void onFail(TapTapException exception) {
                        if (generation != authorizationGeneration) {
                            return;
                        }
                        Log.e(LOG_TAG, "TapTap login failed: " + safeMessage(exception));
                        completePending(result("error", 0, "TapTap 登录失败，请检查网络后重试。"));
                    }

                    @Override
                    public void onCancel() {
                        if (generation != authorizationGeneration) {
                            return;
                        }
                        Log.i(LOG_TAG, "TapTap login was cancelled by the player.");
                        completePending(result("cancelled", 0, "登录已取消，请重试。"));
                    }
                }
            );
        } catch (RuntimeException exception) {
            // Only exceptions thrown while starting login or compliance land here; later login
            // failures arrive through onFail.
            Log.e(LOG_TAG, "TapTap login could not start.", exception);
            completePending(result("error", 0, "无法打开 TapTap 登录，请重试。"));
        }
    }

    private void initializeIfNeeded(@NonNull Activity activity) {
        if (initialized) {
            return;
        }

        TapTapSdkOptions tapOptions = new TapTapSdkOptions(
            BuildConfig.TAPTAP_CLIENT_ID,
            BuildConfig.TAPTAP_CLIENT_TOKEN,
            0
        );
        tapOptions.setEnableLog(false);
        TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(true, false);
        TapTapEventOptions eventOptions = TapTapEventOptions.builder().enableTapTapEvent(true).channel(BuildConfig.TAPTAP_CHANNEL).build();
        TapTapSdk.init(activity.getApplicationContext(), tapOptions, complianceOptions, eventOptions);
        // Registered once, with init, so every later compliance result, from any attempt, goes to
        // handleComplianceResult.
        TapTapCompliance.registerComplianceCallback(
            new TapTapComplianceCallback() {
                @Override
                public void onComplianceResult(int code, Map<String, ?> extra) {
                    handleComplianceResult(code);
                }
            }
        );
        initialized = true;
        Log.i(LOG_TAG, "TapTap SDK initialization succeeded.");
    }

    private void startCompliance(@NonNull Activity activity, TapTapAccount account) {
        String openId = account == null ? null : account.getOpenId();
        // A null account or empty openId ends the attempt with an error before any tracking or
        // compliance call.
        if (isEmpty(openId)) {
            Log.e(LOG_TAG, "TapTap login completed without an openId.");
            completePending(result("error", 0, "未能获取登录身份，请重新登录。"));
            return;
        }
        bindDurationTrackingUser(openId);

        Log.i(LOG_TAG, "Starting TapTap compliance authorization.");
        try {
            // Success here does not resolve the pending call; that waits for the compliance
            // callback.
            TapTapCompliance.startup(activity, openId);
        } catch (RuntimeException exception) {
            Log.e(LOG_TAG, "TapTap compliance could not start.", exception);
            completePending(result("error", 0, "无法开始实名认证，请检查网络后重试。"));
        }
    }

    private void handleComplianceResult(int code) {
        // A 500 with no waiting call is dropped, leaving the flag unchanged, so a late success
        // after cancel or destroy cannot authorize. Any other code clears the flag and is
        // broadcast even with nothing pending.
        if (code == 500 && pendingAuthorizationCall == null) {
            return;
        }

        gameAuthorized = code == 500;
        String state = code == 500 ? "authorized" : "blocked";
        JSObject payload = result(state, code, complianceMessage(code));
        // Codes 1000 and 1001 both clear the tracking user and log out; only 1001 also calls
        // compliance exit.
        if (code == 1000 || code == 1001) {
            if (code == 1001) {
                TapTapCompliance.exit();
            }
            clearTrackingUser();
            TapTapLogin.logout();
            Log.i(LOG_TAG, "Cleared the TapTap duration-tracking user after exit or account switch.");
        }
        if (code == 500) {
            Log.i(LOG_TAG, "TapTap compliance authorization succeeded.");
        } else {
            Log.w(LOG_TAG, "TapTap compliance result: code=" + code + ", state=" + state + ".");
        }
        // Listeners get every processed result, and any pending call then receives the same
        // payload.
        notifyListeners("tapTapCompliance", payload);
        completePending(payload);
    }

    private void bindDurationTrackingUser(@NonNull String openId) {
        // Same openId as bound is a no-op; a different one first clears the previous user.
        if (openId.equals(boundOpenId)) {
            return;
        }
        clearTrackingUser();
        try {
            TapTapEvent.setUserId(openId, new JSONObject());
            // Updated only when setUserId does not throw, so after a failed bind boundOpenId stays
            // null and the next attempt binds again.
            boundOpenId = openId;
            Log.i(LOG_TAG, "Bound the authenticated TapTap account for game-duration tracking.");
        } catch (RuntimeException exception) {
            Log.e(LOG_TAG, "Failed to bind the TapTap account for game-duration tracking.", exception);
        }
    }

    private void clearTrackingUser() {
        if (boundOpenId == null) {
            return;
        }
        TapTapEvent.clearUser();
        boundOpenId = null;
    }

    @Override
    protected void handleOnDestroy() {
        // Same steps as cancelAuthorization, but run directly and with its own message, before the
        // base class teardown.
        authorizationGeneration++;
        gameAuthorized = false;
        completePending(result("cancelled", 0, "登录页面已关闭。"));
        if (initialized) {
            TapTapCompliance.exit();
        }
        clearTrackingUser();
        super.handleOnDestroy();
    }

    private void completePending(@NonNull JSObject payload) {
        // The field is cleared before resolving, so a call is never resolved twice; with nothing
        // pending this does nothing.
        PluginCall call = pendingAuthorizationCall;
        pendingAuthorizationCall = null;
        if (call != null) {
            call.resolve(payload);
        }
    }

    private boolean hasConfiguration() {
        // Only the client id and token are required; the channel is not checked.
        return !isEmpty(BuildConfig.TAPTAP_CLIENT_ID) && !isEmpty(BuildConfig.TAPTAP_CLIENT_TOKEN);
    }

    @NonNull
    private JSObject status(@NonNull String state) {
        JSObject payload = new JSObject();
        payload.put("state", state);
        return payload;
    }

    @NonNull
    private JSObject result(@NonNull String state, int code, @NonNull String message) {
        // For example, result("blocked", 1050, msg) yields
        // {"state":"blocked","code":1050,"message":msg}.
        JSObject payload = status(state);
        payload.put("code", code);
        payload.put("message", message);
        return payload;
    }

    @NonNull
    private String complianceMessage(int code) {
        // Unlisted codes get the generic message; handleComplianceResult treats every code except
        // 500 as blocked.
        switch (code) {
            case 500:
                return "登录与实名认证已通过。";
            case 1000:
                return "登录已退出，请重新登录。";
            case 1001:
                return "账号已切换，请重新登录并认证。";
            case 1100:
                return "当前账号未满足游戏的年龄要求。";
            case 1050:
                return "今日允许的游玩时长已用完，请稍后再来。";
            case 1030:
                return "当前为防沉迷限制时段，请在允许的时间内进入游戏。";
            case 9002:
                return "实名认证已取消，完成认证后才能进入游戏。";
            case 1200:
                return "暂时无法完成认证，请检查网络后重试。";
            default:
                return "认证尚未完成，请重新登录。";
        }
    }

    private boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    @NonNull
    private String safeMessage(Object value) {
        // A null value or an empty string form falls back to a fixed text, so the log line always
        // has a message.
        String message = value == null ? null : String.valueOf(value);
        return isEmpty(message) ? "Unknown TapTap error." : message;
    }
}
