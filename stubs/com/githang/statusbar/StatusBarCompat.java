// Stand-in for the com.githang.statusbar status bar helper (StatusBarCompat), which Maven Central
// does not serve: setStatusBarColor(Activity, color) as the app calls it, on the activity's window.
package com.githang.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;

public final class StatusBarCompat {

    private StatusBarCompat() {
    }

    /**
     * Paints the status bar in the colour; the status bar icons turn dark on a light colour and
     * light on a dark one, so they stay readable.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightStatusBars(ColorUtils.calculateLuminance(color) > 0.5);
    }
}
