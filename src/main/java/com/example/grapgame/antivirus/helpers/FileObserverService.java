/*
 * Creates one RecursiveFileObserver over the shared storage root on the first start command. Later
 * commands find App.fileObserver already set and only return START_STICKY, which lets the system
 * restart the service after killing it. The observer's listener keeps only writes that have closed
 * and moves-in whose path passes isHarmfulFile. Each match becomes a notification.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.example.grapgame.antivirus.R;

import java.io.File;

/**
 * Watches shared storage and posts a notification whenever a potentially harmful file (see
 * UtilHelpers.isHarmfulFile) is written or moved in. The observer is kept in App.fileObserver so
 * that it lives on.
 */
public class FileObserverService extends Service {
    private static final String CHANNEL_ID = "harmful_files";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps repeated start commands from building a second observer tree.
        if (App.fileObserver == null) {
            App.fileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), (event, path) -> {
                // CLOSE_WRITE fires once the writer closes the file, so a file being written is
                // reported once it is finished rather than on each write.
                if ((event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) != 0 && UtilHelpers.isHarmfulFile(path)) {
                    notifyHarmfulFile(path);
                }
            });
            App.fileObserver.startWatching();
        }
        return START_STICKY;
    }

    private void notifyHarmfulFile(String path) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O. Creating an existing channel again does not add
            // a new one, so calling this for each notification is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the path's hash, so a second event for the same path replaces its notification
        // instead of adding another.
        manager.notify(path.hashCode(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(new File(path).getName())
                .setContentText(getString(R.string.harmful_file_app_string, path))
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
