/*
 * Runs the device scan screen and routes its result. Tapping play starts the scan task with this
 * activity as its callback, shrinks the play button and fills an intro bar. The real progress
 * views then report percentage and message lines. When the scan completes, the done button
 * appears. The result is handed off either when a loaded interstitial ad closes or straight away:
 * a toast when nothing was found, otherwise a list of findings opened on the results screen.
 * isRunning follows the resume/pause state, and a result that arrives while paused is parked in
 * pendingResult and replayed by onResume.
 */
package com.example.grapgame.antivirus.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dualcores.swagpoints.SwagPoints;
import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.ScanDeviceAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.RESOLVE_ACTIONS;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.ScanDeviceCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;
import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;
import com.example.grapgame.antivirus.models.ScanResultsForUserModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ScanDeviceActivity extends AppCompatActivity implements ScanDeviceCallback, View.OnClickListener {
    public String TAG = ScanDeviceActivity.class.getSimpleName();
    ImageView animationImage, animationImage1;
    TextView progress_percentage_tv;
    TextView complete;
    TextView textView;
    RelativeLayout progress_bar_container;
    private ScanDeviceAsyncTask scanDeviceAsyncTask;
    private TextView progressMessageTitleTv;
    private TextView progressMessageDescriptionTv;
    /**
     * True from onResume until onPause or onBackPressed. When no ad is loaded,
     * onDeviceScanComplete uses it to decide whether to present the result now or park it.
     */
    private boolean isRunning;
    /**
     * A result that arrived while paused, presented when the screen resumes.
     */
    private ScanDeviceResultModel pendingResult;
    /**
     * Set only by startAnimation(…, true) and cleared when that bounce ends. Several progress
     * updates can land in the same two-point window, and this flag stops each of them from
     * restarting the milestone bounce.
     */
    private boolean isRunningAnimation=false;
    private RelativeLayout rootView;
    InterstitialAd interstitialAd;
    private ImageView playIv;
    private ImageView doneIv;
    private AdView mAdView;

    /**
     * Shows textView and starts the expand_bg animation on it. It is called once the intro bar has
     * finished, and clearAnimation hides it again when the scan completes.
     */
    private void startRippleAnimation() {
        final Animation expand_bg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_bg);
        textView.setVisibility(View.VISIBLE);
        runOnUiThread(() -> {
            if (getApplicationContext() != null
            ) {
                textView.startAnimation(expand_bg);
            }
        });
    }

    private void clearAnimation() {
        textView.clearAnimation();
        textView.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onProgressUpdate(final ProgressUpdateModel progressUpdateModel) {
        Log.d("=====", "onProgressUpdate: " + progressUpdateModel.getPercentage());
        // The view updates are posted through runOnUiThread, so they run on the UI thread
        // whichever thread delivers the progress.
        runOnUiThread(() -> {
            // A percentage of zero or less shows "Waiting" and hides the complete label. Otherwise
            // the value is truncated by the int cast, so 47.8 shows "47 %".
            if (progressUpdateModel.getPercentage() <= 0) {
                progress_percentage_tv.setText("Waiting");
                complete.setVisibility(View.GONE);
            } else {
                complete.setVisibility(View.VISIBLE);
                progress_percentage_tv.setText(String.valueOf((int) progressUpdateModel.getPercentage()) + " %");
            }
            // Each milestone window is two points wide: [47, 49) bounces animationImage and [23,
            // 25) bounces animationImage1. When the bounce ends, the image is swapped to
            // circle_ok.
            if (progressUpdateModel.getPercentage() >= 47 && progressUpdateModel.getPercentage() < 49 && !isRunningAnimation) {
                startAnimation(animationImage, true);
            }
            if (progressUpdateModel.getPercentage() >= 23 && progressUpdateModel.getPercentage() < 25 && !isRunningAnimation) {
                startAnimation(animationImage1, true);
            }
            seekbar_point.setPoints((int) progressUpdateModel.getPercentage());
            // The message is split on newlines. The first line becomes the title and the second
            // the description, and any further lines are ignored.
            String[] messages = progressUpdateModel.getMessage().split("\n");
            try {
                progressMessageTitleTv.setText(messages[0]);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // With a single-line message the description view keeps whatever text it showed
            // before.
            if (messages.length >= 2) {
                try {
                    progressMessageDescriptionTv.setText(messages[1]);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Plays the bounce animation with MyBounceInterpolator(0.5, 15). With isImage true it marks a
     * progress milestone: it raises isRunningAnimation and, on end, replaces the image with
     * circle_ok. With false, used for the intro and the done icon, the image is left as it is.
     */
    private void startAnimation(ImageView image, boolean isImage) {
        if (isImage) {
            isRunningAnimation = true;
        }
        Animation myAnim = AnimationUtils.loadAnimation(ScanDeviceActivity.this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.5, 15);
        myAnim.setInterpolator(interpolator);
        image.startAnimation(myAnim);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isImage) {
                    image.setImageResource(R.drawable.circle_ok);
                    isRunningAnimation = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Switches the UI to its finished state and re-enables the done button that onClick disabled.
     * A loaded interstitial is shown first, and the result is handled only when it closes. Without
     * one, the result is handled now if the screen is resumed.
     */
    @Override
    public void onDeviceScanComplete(ScanDeviceResultModel deviceScanResult) {
        doneIv.setEnabled(true);
        complete.setVisibility(View.GONE);
        progressMessageTitleTv.setText("Completed");
        clearAnimation();
        doneIv.setVisibility(View.VISIBLE);
        startAnimation(doneIv, false);
        progress_percentage_tv.setVisibility(View.GONE);

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "onAdClosed:==========? ");
                    try {
                        seekbar_point.setPoints(100);

                        // "No issues" requires all four checks to pass. For example, unknown
                        // sources off, debugging off, no harmful apps and one harmful file fails
                        // the last check and leads to generateResultForUser with one entry.
                        if (!deviceScanResult.isInstallationFromUnknownSourcesEnabled() && !deviceScanResult.isUSBDebuggingEnabled() && deviceScanResult.getPotentiallyHarmfulApps().size() <= 0 && deviceScanResult.getHarmFulFiles().size() <= 0) {
                            Toast.makeText(getApplicationContext(), "No issues were found!", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "onAdClosed: ==== no issue found");
                        } else {
                            generateResultForUser(deviceScanResult);
                            Log.d(TAG, "onAdClosed: ====  issue found");

                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // When paused (isRunning false) without a loaded ad, the result waits for onResume.
            if (isRunning) {

                seekbar_point.setPoints(100);
                if (!deviceScanResult.isInstallationFromUnknownSourcesEnabled() && !deviceScanResult.isUSBDebuggingEnabled() && deviceScanResult.getPotentiallyHarmfulApps().size() <= 0 && deviceScanResult.getHarmFulFiles().size() <= 0) {
                    Toast.makeText(this, "No issues were found!", Toast.LENGTH_SHORT).show();
                } else {
                    generateResultForUser(deviceScanResult);
                }
            } else {
                // Only the most recent parked result is kept, and onResume replays it.
                pendingResult = deviceScanResult;
            }
        }
    }

    /**
     * Builds the findings in a fixed order: USB debugging, then unknown sources, then one entry
     * per harmful app, then one per harmful file. Each entry carries the resolve action the
     * results screen offers. For example, debugging on plus two harmful apps gives three entries.
     */
    private void generateResultForUser(ScanDeviceResultModel result) {
        ArrayList<ScanResultsForUserModel> results = new ArrayList<>();
        if (result.isUSBDebuggingEnabled()) {
            ScanResultsForUserModel usbDebugEnabled = new ScanResultsForUserModel();
            usbDebugEnabled.setTitle(getString(R.string.usb_debugging_enabled_title_string));
            usbDebugEnabled.setDescription(getString(R.string.usb_debugging_enabled_detail_string));
            usbDebugEnabled.setResolveActions(RESOLVE_ACTIONS.SETTINGS_DEBUG);
            results.add(usbDebugEnabled);
        }
        if (result.isInstallationFromUnknownSourcesEnabled()) {
            ScanResultsForUserModel unknownInstallSources = new ScanResultsForUserModel();
            unknownInstallSources.setTitle(getString(R.string.unknown_sources_enabled_title_string));
            unknownInstallSources.setDescription(getString(R.string.unknown_sources_enabled_detail_string));
            unknownInstallSources.setResolveActions(RESOLVE_ACTIONS.SETTINGS_UNKNOWN_SOURCE);
            results.add(unknownInstallSources);
        }
        if (result.getPotentiallyHarmfulApps().size() > 0) {
            for (AppInfoModel app : result.getPotentiallyHarmfulApps()) {
                ScanResultsForUserModel harmfulApps = new ScanResultsForUserModel();
                harmfulApps.setTitle(app.getAppName());
                // App entries are described by app name and carry the package name for
                // APP_UNINSTALL. File entries below use the absolute path for both the description
                // and FILE_DELETE.
                harmfulApps.setDescription(getString(R.string.harmful_file_app_string, app.getAppName()));
                harmfulApps.setResolveActions(RESOLVE_ACTIONS.APP_UNINSTALL);
                harmfulApps.setAppPackageName(app.getPackageName());
                results.add(harmfulApps);
            }
        }
        if (result.getHarmFulFiles().size() > 0) {
            for (File file : result.getHarmFulFiles()) {
                ScanResultsForUserModel harmfulApps = new ScanResultsForUserModel();
                harmfulApps.setTitle(file.getName());
                harmfulApps.setDescription(getString(R.string.harmful_file_app_string, file.getAbsolutePath()));
                harmfulApps.setResolveActions(RESOLVE_ACTIONS.FILE_DELETE);
                harmfulApps.setFilePath(file.getAbsolutePath());
                results.add(harmfulApps);
            }
        }

        Intent intent = new Intent(ScanDeviceActivity.this, ScanResultsForUserActivity.class);
        // ArrayList is Serializable, so the cast holds. Writing the extra also requires every
        // element to be serializable.
        intent.putExtra("SCAN_RESULT_FOR_USER_PASS_KEY", (Serializable) results);
        startActivity(intent);
        // Finishing here means Back from the results screen does not return to this scan screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_scan_device);
        initView();
        // One task instance is made per activity. An AsyncTask runs only once, so a second play
        // tap makes execute throw, and onClick catches that.
        scanDeviceAsyncTask = new ScanDeviceAsyncTask(this);
        UtilHelpers.setStatusBarColor(this,Color.parseColor("#181b20"));
        AppPurchasesPrefs mPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());

        // Ads are only shown when nothing has been purchased
        if (mPurchasesPrefs.getItemDetail().equals("") && mPurchasesPrefs.getProductId().equals("")) {

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);

                }
            });
            // The interstitial starts loading at creation so it may be ready when the scan ends.
            // If it is still unloaded then, the result is presented without an ad.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            interstitialAd.loadAd(adRequestBuilder.build());
        }

    }

    /**
     * Binds the views and wires the three clickable ones to onClick. It keeps the intro bar out of
     * touch-mode focus and gives both progress text views the scan_text font.
     */
    private void initView() {
        doneIv = findViewById(R.id.done_iv);
        doneIv.setOnClickListener(this);
        playIv = findViewById(R.id.play_iv);
        playIv.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        progress_percentage_tv = findViewById(R.id.progress_percentage_tv);
        complete = findViewById(R.id.complete);
        animationImage = findViewById(R.id.animation);
        animationImage1 = findViewById(R.id.animation2);
        seekbar_point = findViewById(R.id.seekbar_point);
        dummy = findViewById(R.id.dummy);
        dummy.setFocusableInTouchMode(false);
        rootView = findViewById(R.id.root_view);
        progressMessageTitleTv = findViewById(R.id.progress_message_title_tv);
        progressMessageDescriptionTv = findViewById(R.id.progress_message_description_tv);
        progress_bar_container = findViewById(R.id.progress_bar_container);
        progress_percentage_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/scan_text.ttf"));
        complete.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/scan_text.ttf"));
        textView = findViewById(R.id.view);

    }


    /**
     * The intro bar, shown between the play tap and the real progress views.
     */
    SwagPoints dummy;
    SwagPoints seekbar_point;
    /**
     * Current intro-bar value, advanced by runnable. It is never reset, which fits the single scan
     * each activity can run.
     */
    int dummyPro = 0;
    /**
     * Created during field initialisation, so it posts to the main thread's looper.
     */
    Handler dummyBarHandler = new Handler();
    // Fills the intro bar step by step, then swaps in the real progress views
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                if (dummyPro <= 100) {
                    dummyPro = dummyPro + 2;
                    dummy.setPoints(dummyPro);
                    dummyBarHandler.postDelayed(runnable, 20);
                } else {
                    dummy.setVisibility(View.GONE);
                    seekbar_point.setVisibility(View.VISIBLE);
                    progress_percentage_tv.setVisibility(View.VISIBLE);
                    animationImage.setVisibility(View.VISIBLE);
                    animationImage1.setVisibility(View.VISIBLE);
                    runOnUiThread(() -> startAnimation(animationImage, false));
                    runOnUiThread(() -> startAnimation(animationImage1, false));
                    startRippleAnimation();
                }
            });
        }
    };


    /**
     * Handles three buttons: back leaves through onBackPressed, play starts the scan, and done
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.play_iv) {
            try {
                // If the task has already been executed, the exception makes this return before
                // the intro is replayed or the done button is touched.
                scanDeviceAsyncTask.execute(ScanDeviceActivity.this);
            } catch (IllegalStateException e) {
                return;
            }
            doneIv.setEnabled(false);
            setDummyBar();

        } else if (v.getId() == R.id.done_iv) {
            finish();
        }
    }

    /**
     * Shrinks the play button to nothing about its centre over 1000 ms, while the progress bar
     * plays scan_visible_animation. When the shrink ends, the play button, the bar and both images
     * are hidden and the intro bar begins.
     */
    private void setDummyBar() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);

        playIv.startAnimation(scaleAnimation);
        seekbar_point.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_visible_animation));
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seekbar_point.setVisibility(View.GONE);
                playIv.setVisibility(View.GONE);
                animationImage.setVisibility(View.GONE);
                animationImage1.setVisibility(View.GONE);
                dummyBarHandler.post(runnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The parked result is cleared before the replay so it is handled once. With isRunning now
     * true, the replay presents it directly unless an ad has loaded in the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        if (pendingResult != null) {
            ScanDeviceResultModel result = pendingResult;
            pendingResult = null;
            onDeviceScanComplete(result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Computes 1 − e^(−t/amplitude)·cos(frequency·t), a decaying oscillation that starts at 0 and
     * settles at 1 with overshoot. With amplitude 0.5 and frequency 15, t = 1 gives 1 −
     * 0.135·(−0.76) ≈ 1.10.
     */
    public static class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * Clearing isRunning first means a completion arriving during exit is parked rather than
     * opening the results screen. The scan task is then cancelled with interruption allowed.
     */
    @Override
    public void onBackPressed() {
        isRunning = false;
        scanDeviceAsyncTask.cancel(true);
        super.onBackPressed();

    }
}
