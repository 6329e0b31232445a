/*
 * Hosts the Capacitor bridge with three native plugins. On Android 11 and later it lays the web
 * content out edge to edge, padding it with the system bar, cutout and keyboard insets. Pressing
 * Back keeps the task alive instead of closing it.
 */
package com.midator.paohuishengcun;

import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration has to come before super.onCreate, where the bridge is built from the
        // registered plugin classes.
        registerPlugin(TakuAdsPlugin.class);
        registerPlugin(TapTapPlugin.class);
        registerPlugin(PrivacyConsentPlugin.class);
        super.onCreate(savedInstanceState);

        View contentView = findViewById(android.R.id.content);
        // Below API 30 the platform's own fitsSystemWindows padding is used instead of the
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Draw edge to edge and apply the system bar, cutout and keyboard
            // insets to the content as padding.
            getWindow().setDecorFitsSystemWindows(false);
            contentView.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets bars = insets.getInsets(
                    WindowInsets.Type.systemBars() |
                    WindowInsets.Type.displayCutout() |
                    WindowInsets.Type.ime()
                );
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // Returning the insets unconsumed leaves them visible to child views.
                return insets;
            });
            // Forces an insets pass so the padding is applied even if insets were dispatched
            // before the listener was set.
            contentView.requestApplyInsets();
        } else {
            contentView.setFitsSystemWindows(true);
        }

        // The callback is enabled from construction and bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back moves the app to the background instead of closing it.
                moveTaskToBack(true);
            }
        });
    }
}
