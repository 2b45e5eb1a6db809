/*
 * Mutable result of one device scan. It has two flags with setters and two lists that are owned by
 * the model and filled in place through their getters, since they have no setters.
 */
package com.example.grapgame.antivirus.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanDeviceResultModel {
    private boolean usbDebuggingEnabled;
    private boolean installationFromUnknownSourcesEnabled;
    /**
     * Created empty along with the model, so the getters never return null, and the scan adds
     * straight to the returned lists.
     */
    private final List<AppInfoModel> potentiallyHarmfulApps = new ArrayList<>();
    private final List<File> harmFulFiles = new ArrayList<>();

    public boolean isUSBDebuggingEnabled() {
        return usbDebuggingEnabled;
    }

    public void setUSBDebuggingEnabled(boolean usbDebuggingEnabled) {
        this.usbDebuggingEnabled = usbDebuggingEnabled;
    }

    public boolean isInstallationFromUnknownSourcesEnabled() {
        return installationFromUnknownSourcesEnabled;
    }

    public void setInstallationFromUnknownSourcesEnabled(boolean enabled) {
        this.installationFromUnknownSourcesEnabled = enabled;
    }

    public List<AppInfoModel> getPotentiallyHarmfulApps() {
        return potentiallyHarmfulApps;
    }

    public List<File> getHarmFulFiles() {
        return harmFulFiles;
    }
}
