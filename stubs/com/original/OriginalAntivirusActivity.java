/*
 * Stand-in for outside code of unknown purpose that no registry serves: ui.MainActivity calls
 * a(activity) in onCreate. It does nothing.
 */
package com.original;

import android.app.Activity;

public class OriginalAntivirusActivity {
    public static void a(Activity activity) {
    }
}
