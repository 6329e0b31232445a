package com.midator.paohuishengcun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Launcher activity that asks for privacy consent and forwards to
 * MainActivity once it has been accepted.
 */
public class PrivacyConsentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(244, 236, 214));
        setContentView(root);

        // launchGame runs at once when consent is already stored, otherwise only after the user
        // agrees.
        PrivacyConsentManager.showIfRequired(this, this::launchGame);
    }

    private void launchGame() {
        // The agree callback can arrive after the activity has begun finishing.
        if (isFinishing()) return;
        startActivity(new Intent(this, MainActivity.class));
        // The launcher no longer occupies the task after the game starts.
        finish();
    }
}
