/*
 * Runs the network speed test screen. Tapping play checks for a connected Wi-Fi or mobile network,
 * then executes CheckWifiSpeedAsyncTask, which reports back through the CheckWifiSpeedCallback
 * methods. onProgressUpdate moves the SpeedView needle and rescales its maximum, onTestComplete
 * shows the average speed and an interstitial, and onError shows the message. All three callbacks
 * wrap their UI work in runOnUiThread, so they may be called from a background thread. Ads load
 * only when no purchase is stored.
 */
package com.example.grapgame.antivirus.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.CheckWifiSpeedAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.interfaces.CheckWifiSpeedCallback;
import com.github.anastr.speedviewlib.SpeedView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigDecimal;

public class CheckWifiSpeedActivityNew extends AppCompatActivity implements View.OnClickListener, CheckWifiSpeedCallback {
    private SpeedView progressBar;
    private ImageView playIv, doneIv;
    private TextView progressMessageTv;
    private RelativeLayout rootView;
    /**
     * Created once in initView; every tap on play executes this same instance.
     */
    private CheckWifiSpeedAsyncTask checkWifiSpeedAsyncTask;
    private AdView mAdView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_check_wifi_speed_new);
        initView();
        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        // Both purchase fields must be empty for ads to load; otherwise interstitialAd stays null,
        // which onTestComplete checks.
        if (appPurchasesPrefs.getProductId().equals("") && appPurchasesPrefs.getItemDetail().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }
    }


    /**
     * Returns true when either Wi-Fi or mobile is connected; a missing network info counts as not
     * connected, as on a device without a mobile radio.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is treated as offline.
        if (null != manager) {
            NetworkInfo activeWifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeMobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (activeWifiInfo != null && activeWifiInfo.isConnected()) ||
                    (activeMobileInfo != null && activeMobileInfo.isConnected());
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Stops a running test, so no result reaches this screen after it has gone.
        checkWifiSpeedAsyncTask.cancel(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn || view.getId() == R.id.done_iv) {
            onBackPressed();
        } else if (view.getId() == R.id.play_iv) {
            if (isInternetAvailable()) {
                // A repeated execute that throws IllegalStateException is caught and only printed,
                // and play is hidden in either case.
                try {
                    checkWifiSpeedAsyncTask.execute();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                playIv.setVisibility(View.GONE);
            } else
                Toast.makeText(this, "No Internet Connection Available", Toast.LENGTH_SHORT).show();
        }
    }


    private void initView() {
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.speedView);
        doneIv = findViewById(R.id.done_iv);
        doneIv.setOnClickListener(this);
        playIv = findViewById(R.id.play_iv);
        playIv.setOnClickListener(this);
        progressMessageTv = findViewById(R.id.progress_message_tv);
        checkWifiSpeedAsyncTask = new CheckWifiSpeedAsyncTask(this);
        rootView = findViewById(R.id.root_view);
    }

    /**
     * Becomes true once the first progress update has set the gauge maximum.
     */
    boolean isSetMax = false;

    @Override
    public void onProgressUpdate(float percent, BigDecimal transfer) {
        Log.d("wifiSpeed", "onProgressUpdate: " + percent);
        runOnUiThread(() -> {
            progressBar.speedTo(percent);
            // Divides the transfer value by 1024 * 1024, so 5242880 becomes 5.00.
            float finalData = transfer.floatValue() / (1024 * 1024);
            progressMessageTv.setText("Speed: " + String.format("%.2f", finalData) + " Mbps");
            // The needle is moved to percent and then to the speed, so it ends on the speed value.
            progressBar.speedTo(finalData);

            // The maximum is set on the first update and whenever a reading passes it, at three
            // times the reading. A first reading of 2.0 sets the maximum to 6.0, and later
            // readings up to 6.0 leave it unchanged. A negative reading sets the maximum to the
            // reading itself.
            if (!isSetMax || finalData > progressBar.getMaxSpeed()) {
                if (finalData < 0)
                    progressBar.setMaxSpeed(1.0f * finalData);
                else
                    progressBar.setMaxSpeed(3.0f * finalData);
                isSetMax = true;
            }
        });

    }

    @Override
    public void onTestComplete(BigDecimal speed) {
        runOnUiThread(() -> {
            // The needle returns to zero over 2000 ms, and turning tremble off keeps it still
            // there.
            progressBar.speedTo(0, 2000);
            progressBar.setWithTremble(false);
            // Uses the same divisor as the progress updates, so both texts use the same unit.
            float finalData = speed.floatValue() / (1024 * 1024);
            progressMessageTv.setText("Average Speed: " + String.format("%.2f", finalData) + "Mbps");
            doneIv.setVisibility(View.VISIBLE);
        });

        // Queued after the result update, so the interstitial appears once the average is on
        // screen, and only if one has loaded.
        runOnUiThread(() -> {
            if (null != interstitialAd && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        });
    }

    @Override
    public void onError(String errorMessage) {
        // Done stays hidden after an error, so the back button is the only way to leave.
        runOnUiThread(() -> {
            progressBar.speedTo(0, 2000);
            progressMessageTv.setText("Error: " + errorMessage);
        });
    }

}
