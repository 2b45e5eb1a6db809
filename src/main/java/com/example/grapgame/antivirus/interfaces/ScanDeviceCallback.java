/*
 * Receives a device scan's progress reports and, at the end, its result; ScanDeviceAsyncTask calls
 * both on the UI thread.
 */
package com.example.grapgame.antivirus.interfaces;

import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;

public interface ScanDeviceCallback {
    void onProgressUpdate(ProgressUpdateModel progressUpdateModel);

    void onDeviceScanComplete(ScanDeviceResultModel deviceScanResult);
}
