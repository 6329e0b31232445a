/*
 * Stores the user's privacy consent in private shared preferences and blocks the caller with a
 * non-cancelable dialog until it is accepted. showIfRequired either runs onAccepted at once or
 * shows the dialog. Its positive button records acceptance and then runs the callback. Its
 * negative button records refusal and finishes the activity with its task. A neutral button stacks
 * a service-details dialog on top. PrivacyConsentPlugin reads the same flag through isAccepted.
 */
package com.midator.paohuishengcun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

final class PrivacyConsentManager {
    private static final String PREFS_NAME = "privacy_prefs";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String PRIVACY_MESSAGE =
        "欢迎来到《炮灰生存手册》。游戏接入 TapTap 登录、实名防沉迷与数据分析，以及 Taku 激励视频广告。相关服务将在你同意后启动。你可以先查看接入服务说明；不同意将退出游戏。";
    private static final String SERVICES_MESSAGE =
        "TapTap：用于账号登录、实名防沉迷、玩家归属与游玩时长统计。游戏将登录返回的 OpenID 绑定到数据分析，退出或切换账号时解除绑定。\n\n" +
        "Taku / AnyThink、GroMore 与腾讯广告：用于加载、展示激励视频和确认奖励。广告服务需要联网，并根据各服务的隐私规则处理设备与广告交互信息。\n\n" +
        "游戏进度保存在本机；卸载应用会删除本机存档。";

    private PrivacyConsentManager() {}

    /**
     * Defaults to false when nothing is stored, so both a fresh install and an earlier refusal
     * show the dialog again.
     */
    static boolean isAccepted(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so a
     * following isAccepted already sees the new value.
     */
    private static void setAccepted(Context context, boolean accepted) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PRIVACY_ACCEPTED, accepted)
            .apply();
    }

    static void showIfRequired(Activity activity, Runnable onAccepted) {
        // A finishing activity cannot host a dialog, so neither the dialog nor the callback runs.
        if (activity.isFinishing()) return;
        if (isAccepted(activity)) {
            onAccepted.run();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.PrivacyDialogTheme)
            .setTitle("隐私政策")
            .setMessage(PRIVACY_MESSAGE)
            .setCancelable(false)
            .setNeutralButton("查看接入服务", null)
            .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Acceptance is saved before the callback, so later launches skip the dialog.
                    setAccepted(activity, true);
                    onAccepted.run();
                }
            })
            .setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Storing false keeps the dialog for the next launch; finishAndRemoveTask also
                    // drops the task from recents.
                    setAccepted(activity, false);
                    activity.finishAndRemoveTask();
                }
            })
            .create();

        // The neutral button opens the service details without closing the consent dialog.
        dialog.setOnShowListener(opened -> {
            // getButton only returns the buttons once the dialog is showing, which is why this
            // listener is installed here and replaces the builder's null handler.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(disclosureView ->
                new AlertDialog.Builder(activity, R.style.PrivacyDialogTheme)
                    .setTitle("接入服务说明")
                    .setMessage(SERVICES_MESSAGE)
                    .setPositiveButton("返回", null)
                    .show()
            );

            Window window = dialog.getWindow();
            // Without a window the layout changes are skipped and the theme's defaults apply.
            if (window == null) return;
            // Partially dim the screen behind the dialog.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.32f;
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
            // The width is 86% of the screen width, for example 1080 px gives Math.round(928.8) =
            // 929 px, and the height follows the content.
            int width = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.86f);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.getDecorView().setElevation(64f);
        });

        dialog.show();
    }
}
