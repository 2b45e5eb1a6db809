package com.example.grapgame.antivirus.asynctasks;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.App;
import com.example.grapgame.antivirus.interfaces.CheckWifiSpeedCallback;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.SpeedTestSocket;

/**
 * Downloads the test file and hands its progress, result and errors to the callback (from the
 * download's own thread), until the task is cancelled: then the download stops. The file's URL is
 * the string resource speed_test_url, unless the default SharedPreferences hold another under the
 * same key.
 */
public class CheckWifiSpeedAsyncTask extends AsyncTask<Void, Void, Void> {
    public static final String SPEED_TEST_URL_KEY = "speed_test_url";
    private final CheckWifiSpeedCallback callback;

    public CheckWifiSpeedAsyncTask(CheckWifiSpeedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String url = PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString(SPEED_TEST_URL_KEY, App.getResourceString(R.string.speed_test_url));
        SpeedTestSocket speedTestSocket = new SpeedTestSocket();
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {
                if (!isCancelled()) callback.onTestComplete(report.getTransferRateBit());
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                if (isCancelled()) speedTestSocket.forceStopTask();
                else callback.onProgressUpdate(percent, report.getTransferRateBit());
            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                if (!isCancelled()) callback.onError(errorMessage);
            }
        });
        speedTestSocket.startDownload(url);
        return null;
    }
}
