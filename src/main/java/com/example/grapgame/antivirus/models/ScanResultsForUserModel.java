/*
 * Mutable bean for one finding: the title and description to show, the resolve action, and a
 * package name or file path for that action to work on. Every field starts null and is set through
 * its setter. The fields are Strings and an enum, which are all serializable, so the bean can be
 * written as an extra.
 */
package com.example.grapgame.antivirus.models;

import com.example.grapgame.antivirus.helpers.RESOLVE_ACTIONS;

import java.io.Serializable;

/**
 * One finding shown on the results screen; passed there as a Serializable extra.
 */
public class ScanResultsForUserModel implements Serializable {
    private String title;
    private String description;
    private RESOLVE_ACTIONS resolveActions;
    private String appPackageName;
    private String filePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RESOLVE_ACTIONS getResolveActions() {
        return resolveActions;
    }

    public void setResolveActions(RESOLVE_ACTIONS resolveActions) {
        this.resolveActions = resolveActions;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
