/*
 * Robolectric tests of MainActivity opened through Page: window insets become padding on the
 * content view, a back press only hides the task, and the PrivacyConsent plugin reports the stored
 * consent. Page.newProcess runs first, so no earlier test's static plugin state leaks in.
 */
package com.midator.paohuishengcun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;

import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void newProcess() throws ReflectiveOperationException {
        Page.newProcess();
    }

    @Test
    public void contentIsPaddedByInsetsAndBackOnlyLeavesTheGame() {
        Page page = Page.agreeAndOpen();
        View content = page.activity.findViewById(android.R.id.content);
        content.dispatchApplyWindowInsets(new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 20))
            .setInsets(WindowInsets.Type.displayCutout(), Insets.of(30, 0, 0, 0))
            .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
            .build());
        // Each side takes the largest inset of the three types: left 30 from the cutout, top 40
        // from the system bars, bottom 300 from the keyboard, which outweighs the bars' 20.
        assertEquals(30, content.getPaddingLeft());
        assertEquals(40, content.getPaddingTop());
        assertEquals(0, content.getPaddingRight());
        assertEquals(300, content.getPaddingBottom());

        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back goes in as a full down and up pair; the activity must keep running and only move
        // its task behind.
        assertFalse(page.activity.isFinishing());
        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
    }

    @Test
    public void privacyConsentStatusFollowsTheStoredDecision() {
        PluginCall before = Page.openWithoutConsent().call("PrivacyConsent", "getStatus");
        // Each default is the opposite of the expected value, so a missing "accepted" key fails
        // the assertion.
        assertFalse(before.getResolvedData().optBoolean("accepted", true));

        PluginCall after = Page.agreeAndOpen().call("PrivacyConsent", "getStatus");
        assertTrue(after.getResolvedData().optBoolean("accepted", false));
    }
}
