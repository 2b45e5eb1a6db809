package com.example.grapgame.antivirus.helpers;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class UtilHelpers {

    /**
     * Paints the status bar in the given colour (a colour value, not a resource id).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * A file counts as potentially harmful when it is an installable package (.apk); the device
     * scan and the storage watch share this rule.
     */
    public static boolean isHarmfulFile(String path) {
        return path != null && path.toLowerCase().endsWith(".apk");
    }
}
