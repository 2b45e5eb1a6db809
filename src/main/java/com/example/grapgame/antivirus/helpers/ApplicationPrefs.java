/*
 * Keeps app-wide values in the default SharedPreferences: a comma-joined list of ignored scan
 * issues, the last RAM boost time and count, and the last device clean time. Each method reads or
 * writes one key, and the writes use apply(), so they return before the value reaches disk.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to regulate app level shared preferences variables.
 */

public class ApplicationPrefs {
    private static final String IGNORED_ISSUES_KEY = "IGNORED_ISSUES_KEY";
    private static final String RAM_BOOST_TIME_KEY = "RAM_BOOST_TIME_KEY";
    private static final String RAM_BOOST_COUNT_KEY = "RAM_BOOST_COUNT_KEY";
    private static final String DEVICE_CLEAN_TIME_KEY = "DEVICE_CLEAN_TIME_KEY";

    /**
     * This method is used to add device scan issue to ignored issues list.
     *
     * @param issue which to be added.
     */
    public static void addToIgnoredIssues(Context context, String issue) {
        // Null means nothing has been stored yet, so the new issue alone becomes the stored
        // string.
        String ignoredIssues = PreferenceManager.getDefaultSharedPreferences(context).getString(IGNORED_ISSUES_KEY, null);
        if (ignoredIssues != null) {
            // For example, a stored "a,b" plus "c" becomes "a,b,c". Duplicates are not checked, so
            // adding "a" again gives "a,b,c,a". An issue that contains a comma is read back as two
            // entries.
            String[] issuesArray = ignoredIssues.split(",");
            List<String> issuesList = new ArrayList<>(Arrays.asList(issuesArray));
            issuesList.add(issue);
            issuesArray = issuesList.toArray(new String[issuesList.size()]);
            issue = TextUtils.join(",", issuesArray);
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(IGNORED_ISSUES_KEY, issue).apply();
    }


    @Nullable
    public static String[] getIgnoredIssues(Context context) {
        String ignoredIssues = PreferenceManager.getDefaultSharedPreferences(context).getString(IGNORED_ISSUES_KEY, null);
        // Returns null rather than an empty array when no issue has been ignored, so callers must
        // check for null.
        return ignoredIssues != null ? ignoredIssues.split(",") : null;
    }

    public static void setLastRamBoostTime(Context context, long currentTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(RAM_BOOST_TIME_KEY, currentTime).apply();
    }

    public static long getLastRamBoostTime(Context context) {
        // 0 means no boost has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(RAM_BOOST_TIME_KEY, 0);
    }


    public static void setLastRamBoostCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(RAM_BOOST_COUNT_KEY, count).apply();
    }


    public static int getLastRamBoostCount(Context context) {
        // -1 marks that no count has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(RAM_BOOST_COUNT_KEY, -1);
    }

    public static void setLastDeviceCleanTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(DEVICE_CLEAN_TIME_KEY, time).apply();
    }

    public static long getLastDeviceCleanTime(Context context) {
        // 0 means no clean has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(DEVICE_CLEAN_TIME_KEY, 0);
    }
}
