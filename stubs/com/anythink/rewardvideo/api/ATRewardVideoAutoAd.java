// Stand-in for the Taku (AnyThink) ad SDK, an ad service that cannot be reached here: a local
// rewarded video per placement. Loading takes a second; a show plays for a few seconds and uses the
// ad up, and the next one loads by itself. Every answer comes later on the main looper.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Set;

public final class ATRewardVideoAutoAd {
    private static final long LOAD_MILLIS = 1000;
    private static final long PLAY_MILLIS = 3000;
    private static final long CLOSE_MILLIS = 500;

    private static final Set<String> readyPlacements = new HashSet<>();
    private static ATRewardVideoAutoLoadListener loadListener;

    private ATRewardVideoAutoAd() {}

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        // A new registration starts over, as after a restart: nothing is loaded yet.
        readyPlacements.clear();
        loadListener = listener;
        for (String placementId : placementIds) load(placementId);
    }

    public static boolean isAdReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        ATAdInfo adInfo = new ATAdInfo();
        if (!readyPlacements.remove(placementId)) {
            handler.post(() -> listener.onRewardedVideoAdPlayFailed(new AdError("4001", "No ad is ready."), adInfo));
            return;
        }
        load(placementId);
        handler.post(() -> listener.onRewardedVideoAdPlayStart(adInfo));
        handler.postDelayed(() -> {
            listener.onReward(adInfo);
            listener.onRewardedVideoAdPlayEnd(adInfo);
        }, PLAY_MILLIS);
        handler.postDelayed(() -> listener.onRewardedVideoAdClosed(adInfo), PLAY_MILLIS + CLOSE_MILLIS);
    }

    private static void load(String placementId) {
        ATRewardVideoAutoLoadListener listener = loadListener;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A load begun before a newer init belongs to the old registration.
            if (listener != loadListener) return;
            readyPlacements.add(placementId);
            listener.onRewardVideoAutoLoaded(placementId);
        }, LOAD_MILLIS);
    }
}
