/*
 * Robolectric tests of the TakuAds plugin, driven through Page against a local ATRewardVideoAutoAd
 * whose callbacks arrive on the main looper. Each test moves time with idle or idleFor so that
 * loads, plays and closes happen. Page.newProcess first clears the static receipts journal and the
 * TapTap authorization. readyPage brings the game to a loaded, showable ad.
 */
package com.midator.paohuishengcun;

import static com.midator.paohuishengcun.Page.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.PluginCall;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakuAdsPluginTest {
    // The ad stand-in loads in a second and plays for three and a half.
    private static final long LOAD = 1000;
    /**
     * SHOW is the ad's 3000 ms play plus its 500 ms close delay, so idleFor(SHOW) after a start
     * reaches the close callback. LOAD matches the 1000 ms load.
     */
    private static final long SHOW = 3500;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        Page.newProcess();
    }

    /** A signed-in player with Taku initialized and a rewarded ad loaded, its events cleared. */
    private static Page readyPage() {
        Page page = Page.agreeAndOpen();
        // A show needs TapTap authorization. initialize answers on the next looper turn, and a
        // full second more lets the preload finish before the setup events are cleared.
        page.signIn();
        page.call("TakuAds", "initialize");
        page.idle();
        page.call("TakuAds", "preloadRewarded");
        page.idleFor(LOAD);
        page.events.clear();
        page.payloads.clear();
        return page;
    }

    private static boolean ready(Page page) {
        return page.call("TakuAds", "isRewardedReady").getResolvedData().optBoolean("ready");
    }

    @Test
    public void initializeNeedsConsentAndRunsOnce() {
        PluginCall rejected = Page.openWithoutConsent().call("TakuAds", "initialize");
        assertEquals("Privacy consent is required before initializing Taku.", rejected.getRejectMessage());

        Page page = Page.agreeAndOpen();
        PluginCall first = page.call("TakuAds", "initialize");
        PluginCall second = page.call("TakuAds", "initialize");
        // While the first initialize waits for the SDK, a second one is rejected. Once
        // initialized, a further call resolves at once and adds no event.
        assertEquals("Taku SDK initialization is already in progress.", second.getRejectMessage());
        page.idle();
        assertEquals("initialized", state(first));
        assertEquals(Arrays.asList("takuInitialization initialized"), page.events);
        assertEquals("initialized", state(page.call("TakuAds", "initialize")));
    }

    @Test
    public void preloadNeedsInitializeThenReportsTheLoad() {
        Page page = Page.agreeAndOpen();
        PluginCall early = page.call("TakuAds", "preloadRewarded");
        assertEquals("Taku SDK is not initialized. Call initialize after privacy consent.", early.getRejectMessage());

        page.call("TakuAds", "initialize");
        page.idle();
        assertEquals("rewarded_loading", state(page.call("TakuAds", "preloadRewarded")));
        page.idleFor(LOAD);
        // Index 1, because index 0 holds the event from initialize.
        assertEquals("takuRewardedState rewarded_loaded", page.events.get(1));
        assertEquals("rewarded_ready", state(page.call("TakuAds", "preloadRewarded")));
    }

    @Test
    public void readinessIsFalseBeforeALoadAndDuringAShow() {
        Page page = Page.agreeAndOpen();
        page.call("TakuAds", "initialize");
        page.idle();
        assertFalse(ready(page));
        page = readyPage();
        assertTrue(ready(page));

        page.call("TakuAds", "showRewarded", "requestId", "r1");
        // The stand-in has loaded the next ad by now, but the show still runs.
        page.idleFor(LOAD);
        // The plugin reports not ready while a show runs, even though the next ad has loaded. It
        // reports ready again after the close at 3500 ms.
        assertFalse(ready(page));
        page.idleFor(SHOW);
        assertTrue(ready(page));
    }

    @Test
    public void showNeedsAuthorizationAndARequestId() {
        Page page = readyPage();
        // exitCompliance drops the authorization, so the show is refused. After signing in again,
        // a call without requestId fails on the id.
        page.call("TapTap", "exitCompliance");
        PluginCall unauthorized = page.call("TakuAds", "showRewarded", "requestId", "r1");
        assertEquals("请先完成 TapTap 登录和实名认证。", unauthorized.getRejectMessage());

        page.signIn();
        assertEquals("An ad request ID is required.", page.call("TakuAds", "showRewarded").getRejectMessage());
    }

    @Test
    public void showReportsEachStepWithItsRequestId() {
        Page page = readyPage();
        PluginCall show = page.call("TakuAds", "showRewarded", "requestId", "r1");
        assertEquals("rewarded_showing", state(show));
        assertEquals("r1", show.getResolvedData().optString("requestId"));
        // The first show resolves at once with its id; a second show during its play is refused.
        PluginCall other = page.call("TakuAds", "showRewarded", "requestId", "r2");
        assertEquals("广告正在播放，请等待关闭。", other.getRejectMessage());

        // idle delivers the play start, and pause then resume add backgrounded and resumed. On the
        // clock, the next ad loads at 1000 ms, reward and finish come at 3000 ms, close at 3500
        // ms, and ready follows the close.
        page.idle();
        page.controller.pause().resume();
        page.idleFor(SHOW);
        assertEquals(Arrays.asList(
            "takuRewardedState rewarded_started r1",
            "takuRewardedState rewarded_backgrounded r1",
            "takuRewardedState rewarded_resumed r1",
            "takuRewardedState rewarded_loaded",
            "takuRewarded rewarded r1",
            "takuRewardedState rewarded_finished r1",
            "takuRewardedState rewarded_closed r1",
            "takuRewardedState rewarded_ready"), page.events);

        // Acknowledging r1 frees the journal, so r2 shows the ad loaded during r1's play and is
        // rewarded.
        page.call("TakuAds", "acknowledgeRewarded", "requestId", "r1");
        page.events.clear();
        assertEquals("rewarded_showing", state(page.call("TakuAds", "showRewarded", "requestId", "r2")));
        page.idleFor(SHOW);
        assertTrue(page.events.contains("takuRewarded rewarded r2"));
        assertTrue(page.events.contains("takuRewardedState rewarded_closed r2"));
    }

    @Test
    public void aRewardIsKeptAcrossARestartUntilAcknowledged() throws ReflectiveOperationException {
        Page page = readyPage();
        page.call("TakuAds", "showRewarded", "requestId", "r1");
        page.idleFor(SHOW);
        assertEquals("rewarded", state(page.call("TakuAds", "getRewardedResult", "requestId", "r1")));

        // A restart reads the journal back from its preferences.
        page.controller.pause().stop().destroy();
        Page.setStatic(TakuAdsPlugin.class, "receipts", null);
        Page restarted = readyPage();
        assertEquals("rewarded", state(restarted.call("TakuAds", "getRewardedResult", "requestId", "r1")));
        // An unacknowledged reward refuses a new show; acknowledging it returns the unknown state
        // and lets r2 start.
        PluginCall refused = restarted.call("TakuAds", "showRewarded", "requestId", "r2");
        assertEquals("Save and acknowledge the previous ad reward first.", refused.getRejectMessage());

        PluginCall acknowledged = restarted.call("TakuAds", "acknowledgeRewarded", "requestId", "r1");
        assertEquals("rewarded_unknown", state(acknowledged));
        assertEquals("rewarded_showing", state(restarted.call("TakuAds", "showRewarded", "requestId", "r2")));
    }

    @Test
    public void aCancelledShowEarnsNoReward() {
        Page page = readyPage();
        page.call("TakuAds", "showRewarded", "requestId", "r1");
        page.idle();
        // A cancel after the start wins: the play still runs, but no reward event is sent and the
        // result stays cancelled.
        assertEquals("rewarded_cancelled", state(page.call("TakuAds", "cancelRewarded", "requestId", "r1")));
        page.idleFor(SHOW);
        assertFalse(page.events.contains("takuRewarded rewarded r1"));
        assertEquals("rewarded_cancelled", state(page.call("TakuAds", "getRewardedResult", "requestId", "r1")));
    }

    @Test
    public void aShowLeftPendingWithNoAdOpenReadsInterrupted() {
        Page page = readyPage();
        page.call("TakuAds", "showRewarded", "requestId", "r1");
        page.idle();
        // r1 was never closed. In the reopened game no ad is open, so its pending record reads as
        // interrupted.
        page.controller.pause().stop().destroy();

        Page reopened = Page.agreeAndOpen();
        assertEquals("rewarded_interrupted", state(reopened.call("TakuAds", "getRewardedResult", "requestId", "r1")));
    }
}
