/*
 * Gathers junk files from shared storage and this app's caches, then deletes them one at a time on
 * a background thread. Progress and the finish go to CleanJunkActivity, which also serves as the
 * Context. getJunkFiles is static, so the list can be built without running the task. addFiles
 * walks folders depth-first and collects only files, so folders are never deleted.
 */
package com.example.grapgame.antivirus.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.example.grapgame.antivirus.ui.CleanJunkActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Deletes the junk (see getJunkFiles), reporting the percent done.
 */
public class CleanJunkAsyncTask extends AsyncTask<Void, Integer, Void> {
    private final CleanJunkActivity activity;

    public CleanJunkAsyncTask(CleanJunkActivity activity) {
        this.activity = activity;
    }

    /**
     * Junk is every file in the apps' cache folders in shared storage (Android/data/PACKAGE/cache)
     * and in this app's own cache folders.
     */
    public static List<File> getJunkFiles(Context context) {
        // LinkedHashSet drops a file reached twice, such as this app's external cache, which is
        // also one of the Android/data/PACKAGE/cache folders. It keeps walk order, so deletion
        // follows the order of discovery.
        Set<File> junk = new LinkedHashSet<>();
        // listFiles gives null when Android/data is missing or unreadable, and then only this
        // app's caches are collected.
        File[] packages = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
        if (packages != null) {
            for (File packageFolder : packages) {
                addFiles(new File(packageFolder, "cache"), junk);
            }
        }
        addFiles(context.getCacheDir(), junk);
        // getExternalCacheDir can return null when shared storage is unavailable; addFiles treats
        // null as an empty folder.
        addFiles(context.getExternalCacheDir(), junk);
        return new ArrayList<>(junk);
    }

    private static void addFiles(File folder, Set<File> files) {
        // A null folder, a plain file or an unreadable folder all yield null children and add
        // nothing.
        File[] children = folder != null ? folder.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<File> junk = getJunkFiles(activity);
        publishProgress(0);
        for (int i = 0; i < junk.size() && !isCancelled(); i++) {
            // The delete result is not checked, so a file that fails to delete still counts toward
            // the percentage.
            junk.get(i).delete();
            // With 4 files the reports are 25, 50, 75, 100. With no files only the 0 before the
            // loop is sent.
            publishProgress(100 * (i + 1) / junk.size());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        activity.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.onComplete();
    }
}
