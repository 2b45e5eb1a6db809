/*
 * Runs on a background thread. It gets the running apps from AppsHelper and asks the
 * ActivityManager to kill each app's background processes, in list order. Progress and the finish
 * are passed to the callback on the UI thread through onProgressUpdate and onPostExecute.
 */
package com.example.grapgame.antivirus.asynctasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.interfaces.BoostRamCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;

import java.util.List;

/**
 * Kills the background processes of every running app, reporting the percent done.
 */
public class BoostRamAsyncTask extends AsyncTask<Context, Integer, Void> {
    private final BoostRamCallback callback;

    public BoostRamAsyncTask(BoostRamCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        ActivityManager activityManager = (ActivityManager) contexts[0].getSystemService(Context.ACTIVITY_SERVICE);
        List<AppInfoModel> apps = AppsHelper.getInstance().getAllRunningApps(contexts[0]);
        // 0 is reported before the loop so the callback sees a start even for an empty list; in
        // that case the loop body, and its division by the size, never runs.
        publishProgress(0);
        for (int i = 0; i < apps.size() && !isCancelled(); i++) {
            activityManager.killBackgroundProcesses(apps.get(i).getPackageName());
            // This is an integer percent after each app: with 3 apps it gives 33, 66, 100.
            // Cancelling ends the loop early, so the last report stays below 100.
            publishProgress(100 * (i + 1) / apps.size());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask skips onPostExecute after cancel() and calls onCancelled instead, so a
        // cancelled boost never reaches onComplete.
        callback.onComplete();
    }
}
