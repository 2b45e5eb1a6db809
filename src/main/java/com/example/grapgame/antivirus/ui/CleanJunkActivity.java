/*
 * Runs a junk-clean task behind an arc progress gauge and shows storage figures beside it.
 * initView checks the last recorded clean time: within 36000 ms it shows the finished state,
 * otherwise it waits for the play button. Tapping play shrinks the button, and only when that
 * animation ends does CleanJunkAsyncTask start; its onProgressUpdate and onComplete callbacks
 * drive the gauge, record the new clean time and refresh the storage figures. Ads are requested
 * only while no purchase record is stored, and onComplete shows the interstitial if one has
 * loaded.
 */
package com.example.grapgame.antivirus.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.CleanJunkAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.DeviceMemoryHelper;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.BoostRamCallback;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implements BoostRamCallback so the task, which receives this activity in its constructor, can
 * report progress and completion back to the screen.
 */
public class CleanJunkActivity extends AppCompatActivity implements View.OnClickListener, BoostRamCallback {

    protected TextView progressMessageTv;
    protected ArcProgress progressBar;
    protected RelativeLayout rootView;
    protected TextView progressPercentageTv;
    protected TextView complete;
    /**
     * Created once in onCreate, started from the end of the shrink animation and cancelled in
     * onBackPressed.
     */
    private CleanJunkAsyncTask cleanJunkAsyncTask;
    protected ImageView backBtn, doneIv;
    protected ImageView playIv;
    private AdView mAdView;
    /**
     * Stays null when a purchase record exists, which is why onComplete checks it before use.
     */
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_junk);
        initView();
        cleanJunkAsyncTask = new CleanJunkAsyncTask(this);
        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        // Both stored purchase values must be empty strings for ads to load; MainActivity's
        // purchase handler fills them, so later visits skip this block.
        if (appPurchasesPrefs.getItemDetail().equals("") && appPurchasesPrefs.getProductId().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // The banner is made visible only once an ad has actually arrived.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }

    }

    @Override
    public void onClick(View v) {
        // The back arrow and the done image both leave through onBackPressed, which also cancels
        // the task.
        if (v.getId() == R.id.back_btn || v.getId() == R.id.done_iv) {
            onBackPressed();
        } else if (v.getId() == R.id.play_iv) {
            playIv.setVisibility(View.GONE);
            // The gauge jumps to full while the button shrinks; the task's first progress report
            // then overwrites it.
            progressBar.setProgress(100);
            startAnimation();
        }
    }

    private void startAnimation() {
        // Scales from full size to zero on both axes about the view's centre (0.5, 0.5), over 1000
        // ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        playIv.startAnimation(scaleAnimation);
        // The listener is attached in the same call, before the animation is drawn, so its end
        // callback still fires.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressPercentageTv.setVisibility(View.VISIBLE);
                complete.setVisibility(View.VISIBLE);
                cleanJunkAsyncTask.execute();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.arc_progress);
        progressBar.setStrokeWidth(50);
        progressBar.setFinishedStrokeColor(Color.parseColor("#ea8f00"));
        progressBar.setUnfinishedStrokeColor(Color.parseColor("#3a404c"));
        // A fully transparent text colour hides the arc's built-in label so the separate
        // percentage view is the only one seen.
        progressBar.setTextColor(Color.TRANSPARENT);

        progressPercentageTv = findViewById(R.id.progress_percentage_tv);
        complete = findViewById(R.id.complete);

        progressMessageTv = findViewById(R.id.progress_message_tv);
        rootView = findViewById(R.id.root_view);
        doneIv = findViewById(R.id.done_iv);
        doneIv.setOnClickListener(this);
        playIv = findViewById(R.id.play_iv);
        playIv.setOnClickListener(this);

        // Elapsed milliseconds since the last recorded clean; 36000 ms is 36 seconds, so only a
        // clean within that window shows the finished state.
        long elapsedMillis = (System.currentTimeMillis() - ApplicationPrefs.getLastDeviceCleanTime(this));
        // For example, a clean recorded 10000 ms ago shows the finished state, while one recorded
        // 40000 ms ago shows the play button.
        if (elapsedMillis < 36000) {
            playIv.setVisibility(View.GONE);
            progressMessageTv.setText("Your device is already in optimal state");
            rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_green));
            UtilHelpers.setStatusBarColor(CleanJunkActivity.this, ContextCompat.getColor(this, R.color.dark_green));
            progressBar.setProgress(100);
            doneIv.setVisibility(View.VISIBLE);
            progressPercentageTv.setText("100%");
            progressPercentageTv.setVisibility(View.GONE);
            // Passing true adds the 250 used for a cleared device to the available figure,
            // matching what onComplete shows.
            updateMemoryStatus(true);

        } else {
            updateMemoryStatus(false);
        }
        progressPercentageTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/scan_text.ttf"));
        complete.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/scan_text.ttf"));
    }

    @Override
    public void onProgressUpdate(int percent) {
        // The same percent drives both the arc and the separate label.
        progressBar.setProgress(percent);
        progressPercentageTv.setText(percent + "%");
        progressMessageTv.setText("Cleaning Device");
    }

    @Override
    public void onComplete() {
        progressBar.setProgress(100);
        doneIv.setVisibility(View.VISIBLE);
        progressPercentageTv.setText("100%");
        progressPercentageTv.setVisibility(View.GONE);
        complete.setVisibility(View.GONE);
        progressMessageTv.setText("Device Cleaned");
        // Recording the time here is what makes a reopen within 36000 ms show the finished state.
        ApplicationPrefs.setLastDeviceCleanTime(this, System.currentTimeMillis());
        updateMemoryStatus(true);
        // Posts the bounce of the done image to the UI thread.
        runOnUiThread(() -> startAnimation(doneIv));
        // Shows nothing when no ad was requested (purchase stored) or the ad has not finished
        // loading.
        if (interstitialAd!=null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    /**
     * Distinct from the no-argument startAnimation; this one only bounces the given view and
     * starts nothing else.
     */
    private void startAnimation(ImageView view) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Use bounce interpolator with amplitude 0.5 and frequency 15
        ScanDeviceActivity.MyBounceInterpolator interpolator = new ScanDeviceActivity.MyBounceInterpolator(0.5, 15);
        myAnim.setInterpolator(interpolator);


        view.startAnimation(myAnim);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The task is cancelled after the activity begins finishing, whether or not it was ever
        // started.
        cleanJunkAsyncTask.cancel(true);
    }

    /**
     * Divides the helper's sizes by 1024 and labels the results GB. Example: total 65536 and
     * available 16384 with isJunkCleared true gives available (16384+250)/1024 = 16.244, free
     * 25.38% and used 74.62%.
     */
    private void updateMemoryStatus(boolean isJunkCleared) {

        float totalMemory = DeviceMemoryHelper.getInstance().getTotalExternalMemorySize() / 1024F;
        float availableMemory = isJunkCleared ? (DeviceMemoryHelper.getInstance().getAvailableExternalMemorySize() + 250) / 1024F : DeviceMemoryHelper.getInstance().getAvailableExternalMemorySize() / 1024F;
        // A total of zero gives Infinity or NaN here; the text fallbacks below then print those
        // strings in full.
        float freeMemoryPercentage = (availableMemory * 100) / totalMemory;
        float usedMemoryPercentage = ((totalMemory - availableMemory) * 100) / totalMemory;
        TextView totalMemoryTv = findViewById(R.id.total_memory_tv);
        TextView usedMemoryTv = findViewById(R.id.used_memory_tv);
        TextView freeMemoryTV = findViewById(R.id.free_memory_tv);
        ProgressBar usedMemoryProgressBar = findViewById(R.id.used_memory_progress_bar);
        ProgressBar freeMemoryProgressBar = findViewById(R.id.free_memory_progress_bar);
        try {
            // Takes four characters, truncating rather than rounding: 64.0 stays "64.0" and 128.0
            // becomes "128.", while 5.5 is only three characters long, so the catch prints it
            // whole.
            totalMemoryTv.setText("Total Memory: " + String.valueOf(totalMemory).substring(0, 4) + "GB");
        } catch (StringIndexOutOfBoundsException e) {
            totalMemoryTv.setText("Total Memory: " + String.valueOf(totalMemory) + "GB");
            e.printStackTrace();
        }
        try {
            // Five characters keep two decimals for values from 10 to 99.99 (74.6212 becomes
            // "74.62"); a short value such as "0.0" throws and falls back to the full string.
            usedMemoryTv.setText("Used Memory: " + String.valueOf(usedMemoryPercentage).substring(0, 5) + "%");
        } catch (StringIndexOutOfBoundsException e) {
            usedMemoryTv.setText("Used Memory: " + String.valueOf(usedMemoryPercentage) + "%");
            e.printStackTrace();
        }
        try {
            freeMemoryTV.setText("Free Memory: " + String.valueOf(freeMemoryPercentage).substring(0, 5) + "%");
        } catch (StringIndexOutOfBoundsException e) {
            freeMemoryTV.setText("Free Memory: " + String.valueOf(freeMemoryPercentage) + "%");
            e.printStackTrace();
        }
        // The casts truncate, so 74.62 shows as 74 on the bar.
        usedMemoryProgressBar.setProgress((int) usedMemoryPercentage);
        freeMemoryProgressBar.setProgress((int) freeMemoryPercentage);
    }
}
