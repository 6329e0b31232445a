/*
 * Robolectric tests of the launcher activity and its consent dialog. Agreeing stores consent,
 * finishes the launcher and starts MainActivity; declining finishes it and starts nothing; stored
 * consent skips the dialog. Each test reaches the launcher through launch(), which uses the
 * manifest's launch intent. Page also uses click, so both tap dialog buttons the same way.
 */
package com.midator.paohuishengcun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentActivityTest {
    private PrivacyConsentActivity launch() {
        // The launcher as Android starts it: the MAIN/LAUNCHER intent the manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Fails if the manifest's MAIN/LAUNCHER entry names any activity other than
        // PrivacyConsentActivity.
        assertEquals(PrivacyConsentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyConsentActivity.class, intent).setup().get();
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeingStartsTheGameWithItsPlugins() {
        PrivacyConsentActivity launcher = launch();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // The neutral button opens a second, details dialog on top of the first; both stay
        // showing. Closing the details with its positive button leaves the consent dialog open.
        click(consent, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(consent, details);
        assertTrue(details.isShowing());
        assertTrue(consent.isShowing());
        click(details, DialogInterface.BUTTON_POSITIVE);
        assertTrue(consent.isShowing());

        // The positive button stores consent and starts the game; the intent it starts is reused
        // below to build MainActivity.
        click(consent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrivacyConsentManager.isAccepted(launcher));
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The names must match the @CapacitorPlugin names that the bridge keys its plugins by.
        for (String plugin : new String[] {"TakuAds", "TapTap", "PrivacyConsent"}) {
            assertNotNull(plugin, game.getPlugin(plugin));
        }
    }

    @Test
    public void decliningEndsTheTaskAndAsksAgainNextTime() {
        PrivacyConsentActivity launcher = launch();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PrivacyConsentManager.isAccepted(launcher));
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Declining stores nothing, so a second launch builds a new launcher that shows the dialog
        // again and stays open.
        PrivacyConsentActivity next = launch();
        assertNotSame(launcher, next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(next.isFinishing());
    }

    @Test
    public void storedConsentGoesStraightToTheGame() {
        launch();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Without this reset, getLatestDialog would still return the first launch's dialog, and
        // the null check below could not pass.
        ShadowDialog.reset();

        PrivacyConsentActivity launcher = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(launcher.isFinishing());
        assertEquals(MainActivity.class.getName(),
            shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
