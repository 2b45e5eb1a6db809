/*
 * Holds one eagerly created instance. getAllRunningApps turns the installed packages that pass its
 * filter into AppInfoModel pairs of label and package name.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.example.grapgame.antivirus.models.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

public class AppsHelper {
    private static final AppsHelper instance = new AppsHelper();

    public static AppsHelper getInstance() {
        return instance;
    }

    /**
     * The installed apps that are running: non-system apps other than this one that are not in
     * the stopped state.
     */
    public List<AppInfoModel> getAllRunningApps(Context context) {
        List<AppInfoModel> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Both flags are tested with one mask: an app qualifies only when neither FLAG_SYSTEM
            // nor FLAG_STOPPED is set.
            if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_STOPPED)) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                apps.add(new AppInfoModel(String.valueOf(pm.getApplicationLabel(info)), info.packageName));
            }
        }
        return apps;
    }
}
