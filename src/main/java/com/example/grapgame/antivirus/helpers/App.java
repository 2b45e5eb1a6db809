/*
 * Keeps a process-wide reference to the running Application so that static helpers can reach
 * resources without a Context, and holds a shared static slot for a RecursiveFileObserver.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.Application;
import android.content.Context;

import com.original.OriginalAntivirus;

public class App extends Application {

    private static App instance;
    public static RecursiveFileObserver fileObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is stored before any other startup call, so getInstance and getResourceString
        // work from here on; before onCreate runs, both would see null.
        instance = this;
        OriginalAntivirus.a(this).c();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * This method returns string of resource id passed to it. Use App.getResourceString() when
     * calling this method from non context classes.
     *
     * @param resourceId id of the resource.
     * @return String of the  resource
     */

    public static String getResourceString(int resourceId) {
        // Depends on onCreate having already stored instance.
        return instance.getString(resourceId);
    }


    public static App getInstance() {
        return instance;
    }


}
