package com.example.grapgame.antivirus.helpers;

/**
 * What the results screen offers to resolve a scan finding.
 */
public enum RESOLVE_ACTIONS {
    SETTINGS_DEBUG, SETTINGS_UNKNOWN_SOURCE, APP_UNINSTALL, FILE_DELETE
}
