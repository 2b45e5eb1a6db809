/*
 * Stand-in for outside code of unknown purpose that no registry serves: App.onCreate calls
 * a(context).c(). It does nothing.
 */
package com.original;

import android.content.Context;

public class OriginalAntivirus {
    public static OriginalAntivirus a(Context context) {
        return new OriginalAntivirus();
    }

    public void c() {
    }
}
