/*
 * Robolectric tests of the TapTap plugin through Page: login with consent, pending and repeated
 * calls, cancelling, leaving compliance, compliance results and closing the game. complianceResult
 * plays the compliance service: it fetches, by reflection, the callback the plugin registered on
 * TapTapCompliance and calls it directly.
 */
package com.midator.paohuishengcun;

import static com.midator.paohuishengcun.Page.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.PluginCall;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapTapPluginTest {
    @Before
    public void newProcess() throws ReflectiveOperationException {
        Page.newProcess();
    }

    /** What the compliance service reports, handed to the callback the plugin registered. */
    private static void complianceResult(int code) throws ReflectiveOperationException {
        // Ties the test to TapTapCompliance keeping its callback in a static field named
        // "callback"; a rename throws NoSuchFieldException here.
        Field field = TapTapCompliance.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((TapTapComplianceCallback) field.get(null)).onComplianceResult(code, Collections.emptyMap());
    }

    @Test
    public void loginNeedsConsentThenAuthorizesOnce() {
        PluginCall rejected = Page.openWithoutConsent().call("TapTap", "loginAndAuthorize");
        assertEquals("请重新打开游戏并确认隐私说明。", rejected.getRejectMessage());

        Page page = Page.agreeAndOpen();
        PluginCall login = page.call("TapTap", "loginAndAuthorize");
        PluginCall second = page.call("TapTap", "loginAndAuthorize");
        // A second call during a pending login resolves in_progress at once. The first call stays
        // unresolved until idle runs the SDK's answer.
        assertEquals("in_progress", state(second));
        assertNull(login.getResolvedData());
        page.idle();
        assertEquals("authorized", state(login));
        assertEquals(500, login.getResolvedData().optInt("code"));
        assertEquals("登录与实名认证已通过。", login.getResolvedData().optString("message"));
        assertEquals(Arrays.asList("tapTapCompliance authorized"), page.events);

        // Once authorized, a repeat call resolves at once, without idle, and carries the same
        // code.
        PluginCall again = page.call("TapTap", "loginAndAuthorize");
        assertEquals("authorized", state(again));
        assertEquals(500, again.getResolvedData().optInt("code"));

        // After leaving compliance the cached account signs in again without a login screen.
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();
        // exitCompliance clears the authorization but keeps the account, so the next login needs
        // only idle and keeps the same account.
        page.call("TapTap", "exitCompliance");
        PluginCall cached = page.call("TapTap", "loginAndAuthorize");
        page.idle();
        assertEquals("authorized", state(cached));
        assertSame(account, TapTapLogin.getCurrentTapAccount());
    }

    @Test
    public void statusIsBlockedUntilAuthorized() {
        Page page = Page.agreeAndOpen();
        assertEquals("blocked", state(page.call("TapTap", "getStatus")));
        page.signIn();
        assertEquals("authorized", state(page.call("TapTap", "getStatus")));
    }

    @Test
    public void cancellingAWaitingLoginIgnoresItsLateAnswer() {
        Page page = Page.agreeAndOpen();
        PluginCall login = page.call("TapTap", "loginAndAuthorize");
        PluginCall cancel = page.call("TapTap", "cancelAuthorization");
        // Cancelling also resolves the pending login as cancelled. Its later answer, run by idle,
        // changes neither the call, the status nor the events.
        assertEquals("cancelled", state(cancel));
        assertEquals("cancelled", state(login));

        page.idle();
        assertEquals("cancelled", state(login));
        assertEquals("blocked", state(page.call("TapTap", "getStatus")));
        assertTrue(page.events.isEmpty());
    }

    @Test
    public void exitComplianceNeedsAnInitializedSdk() {
        Page page = Page.agreeAndOpen();
        // Before any sign-in, exitCompliance answers not_initialized; after one, it exits and the
        // status drops back to blocked.
        assertEquals("not_initialized", state(page.call("TapTap", "exitCompliance")));
        page.signIn();
        assertEquals("exited", state(page.call("TapTap", "exitCompliance")));
        assertEquals("blocked", state(page.call("TapTap", "getStatus")));
    }

    @Test
    public void complianceResultsReachThePageAndLogOutOnExitCodes() throws ReflectiveOperationException {
        Page page = Page.agreeAndOpen();
        page.signIn();
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();

        // Code 1050 blocks play but keeps the same account, while 1001 blocks and also logs out.
        // Index 1 follows sign-in's event at 0; index 3 counts sign-in, 1050, sign-in, 1001.
        complianceResult(1050);
        assertEquals("tapTapCompliance blocked", page.events.get(1));
        assertEquals(1050, page.payloads.get(1).optInt("code"));
        assertEquals("今日允许的游玩时长已用完，请稍后再来。", page.payloads.get(1).optString("message"));
        assertEquals("blocked", state(page.call("TapTap", "getStatus")));
        assertSame(account, TapTapLogin.getCurrentTapAccount());

        page.signIn();
        complianceResult(1001);
        assertEquals("账号已切换，请重新登录并认证。", page.payloads.get(3).optString("message"));
        assertEquals("blocked", state(page.call("TapTap", "getStatus")));
        assertNull(TapTapLogin.getCurrentTapAccount());

        // The next login is interactive and signs in a new account.
        page.signIn();
        assertNotNull(TapTapLogin.getCurrentTapAccount());
        assertNotSame(account, TapTapLogin.getCurrentTapAccount());
    }

    @Test
    public void closingTheGameCancelsAWaitingLogin() {
        Page page = Page.agreeAndOpen();
        PluginCall login = page.call("TapTap", "loginAndAuthorize");
        page.controller.pause().stop().destroy();
        // Destroying the activity answers a waiting login as cancelled, with a message that the
        // login page closed.
        assertEquals("cancelled", state(login));
        assertEquals("登录页面已关闭。", login.getResolvedData().optString("message"));
    }
}
