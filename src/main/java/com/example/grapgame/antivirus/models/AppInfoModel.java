/*
 * Immutable pair of an app's display label and package name, built by AppsHelper and the device
 * scan.
 */
package com.example.grapgame.antivirus.models;

public class AppInfoModel {
    private final String appName;
    private final String packageName;

    public AppInfoModel(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
