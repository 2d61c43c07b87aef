/*
 * Checks whether Android's battery optimisation applies to this app, and opens the system prompt
 * that exempts it. isOptimizingBattery is the check to make before
 * sendIgnoreBatteryOptimizationIntent, because it already returns false on systems older than API
 * 23, where the prompt's action does not exist.
 */
package kr.dorretix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import kr.dorretix.App;

/**
 * Battery optimisation (Doze, API 23+) can hold back the SIP service; the user may exempt the app.
 */
public class BatteryHelper {

    /**
     * True when the app is not on the system's battery-optimisation whitelist. Always false below
     * API 23, which has no such optimisation.
     */
    public static boolean isOptimizingBattery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        // The App instance supplies the context, so the check needs no Activity.
        App app = App.getApp();
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager yields false, the same answer as for an exempt app.
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(app.getPackageName());
    }

    /**
     * Opens the system screen that asks the user to exempt this app. API 23+ only.
     */
    public static void sendIgnoreBatteryOptimizationIntent(Activity activity) {
        // The package: uri names this app, so the system dialog asks about this app alone.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
