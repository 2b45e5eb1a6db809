/*
 * Reports the total and available size of shared storage, read fresh through StatFs on every call.
 */
package com.example.grapgame.antivirus.helpers;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of shared storage, in megabytes.
 */
public class DeviceMemoryHelper {
    private static final DeviceMemoryHelper instance = new DeviceMemoryHelper();

    public static DeviceMemoryHelper getInstance() {
        return instance;
    }

    public long getTotalExternalMemorySize() {
        // Integer division by 1048576 rounds down: 1,610,612,736 bytes give 1536, and anything
        // under 1 MB gives 0.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() / (1024 * 1024);
    }

    public long getAvailableExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
    }
}
