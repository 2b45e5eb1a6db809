/*
 * Builds a ScanDeviceResultModel on a background thread in stages that split 0 to 100: settings at
 * 0 and 5, installed apps from 10 to 50, and top-level folders of shared storage from 50 to 100.
 * The ignored-issue list is loaded first and kept in a field. The helpers filter with it by enum
 * name, package name or absolute path. Cancellation is checked between apps, between folders and
 * between files in the walk. AsyncTask drops progress published after cancel, and it calls
 * onCancelled rather than onPostExecute, so the callback then gets no result.
 */
package com.example.grapgame.antivirus.asynctasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;

import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.RESOLVE_ACTIONS;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.ScanDeviceCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;
import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks, in turn, USB debugging, installs from unknown sources, apps not installed from the Play
 * Store and .apk files in shared storage, leaving out what the user chose to ignore. Progress goes
 * to the callback as it runs, the result once it ends.
 */
public class ScanDeviceAsyncTask extends AsyncTask<Context, ProgressUpdateModel, ScanDeviceResultModel> {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private final ScanDeviceCallback callback;
    /**
     * Set at the start of doInBackground. isHarmfulApp and findHarmfulFiles read it, so they may
     * only run after that point.
     */
    private List<String> ignoredIssues;

    public ScanDeviceAsyncTask(ScanDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ScanDeviceResultModel doInBackground(Context... contexts) {
        Context context = contexts[0];
        String[] ignored = ApplicationPrefs.getIgnoredIssues(context);
        // A null from the prefs means nothing is ignored. Arrays.asList gives a fixed-size view,
        // which is only read here.
        ignoredIssues = ignored != null ? Arrays.asList(ignored) : new ArrayList<>();
        ScanDeviceResultModel result = new ScanDeviceResultModel();
        ContentResolver resolver = context.getContentResolver();

        publishProgress(new ProgressUpdateModel(0, "Checking settings\nUSB debugging"));
        // The setting is read as an int that defaults to 0 when absent. It counts only when
        // non-zero and not ignored under the name SETTINGS_DEBUG.
        result.setUSBDebuggingEnabled(Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) != 0
                && !ignoredIssues.contains(RESOLVE_ACTIONS.SETTINGS_DEBUG.name()));
        publishProgress(new ProgressUpdateModel(5, "Checking settings\nUnknown sources"));
        // The same rule applies, with the ignore name SETTINGS_UNKNOWN_SOURCE.
        result.setInstallationFromUnknownSourcesEnabled(Settings.Secure.getInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0
                && !ignoredIssues.contains(RESOLVE_ACTIONS.SETTINGS_UNKNOWN_SOURCE.name()));

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (int i = 0; i < apps.size() && !isCancelled(); i++) {
            ApplicationInfo app = apps.get(i);
            String appName = String.valueOf(pm.getApplicationLabel(app));
            // Reported before app i is checked, as 10 + 40·i/n. With 4 apps this gives 10, 20, 30,
            // 40, and the next report, 50, comes from the file stage.
            publishProgress(new ProgressUpdateModel(10 + 40f * i / apps.size(), "Scanning apps\n" + appName));
            if (isHarmfulApp(context, app)) {
                result.getPotentiallyHarmfulApps().add(new AppInfoModel(appName, app.packageName));
            }
        }

        File[] folders = Environment.getExternalStorageDirectory().listFiles();
        // folders is null when shared storage cannot be listed; the file stage is then skipped and
        // 100 follows directly.
        for (int i = 0; folders != null && i < folders.length && !isCancelled(); i++) {
            // With 5 top-level entries the reports are 50, 60, 70, 80, 90, each sent before that
            // entry is searched.
            publishProgress(new ProgressUpdateModel(50 + 50f * i / folders.length, "Scanning files\n" + folders[i].getName()));
            findHarmfulFiles(folders[i], result.getHarmFulFiles());
        }
        publishProgress(new ProgressUpdateModel(100, "Scan complete"));
        return result;
    }

    /**
     * An installed non-system app, other than this one, that the Play Store did not install.
     */
    private boolean isHarmfulApp(Context context, ApplicationInfo app) {
        // An installer of null also fails the equals test, so an app with no recorded installer
        // counts as harmful too.
        return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                && !app.packageName.equals(context.getPackageName())
                && !PLAY_STORE_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(app.packageName))
                && !ignoredIssues.contains(app.packageName);
    }

    private void findHarmfulFiles(File file, List<File> harmfulFiles) {
        // A null children array is treated as a leaf and tested by name. A listable folder is
        // searched depth-first, and cancellation is checked before each child.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (isCancelled()) {
                    return;
                }
                findHarmfulFiles(child, harmfulFiles);
            }
        } else if (UtilHelpers.isHarmfulFile(file.getName()) && !ignoredIssues.contains(file.getAbsolutePath())) {
            harmfulFiles.add(file);
        }
    }

    @Override
    protected void onProgressUpdate(ProgressUpdateModel... values) {
        callback.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(ScanDeviceResultModel result) {
        callback.onDeviceScanComplete(result);
    }
}
