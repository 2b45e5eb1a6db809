/*
 * Runs the RAM boost screen. Tapping play shrinks the play icon, then a handler loop fills a
 * placeholder gauge, and only then does BoostRamAsyncTask start, reporting back through
 * onProgressUpdate and onComplete. Memory figures come from ActivityManager and are redrawn by
 * updateRamStatus. If the boost time stored in ApplicationPrefs is under 36 seconds old, the
 * screen opens already finished. Banner and interstitial ads load only when AppPurchasesPrefs
 * holds no product id and no item detail; the interstitial shows one second after completion.
 */
package com.example.grapgame.antivirus.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dualcores.swagpoints.SwagPoints;
import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.BoostRamAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.interfaces.BoostRamCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class BoostRamActivity extends AppCompatActivity implements View.OnClickListener, BoostRamCallback {
    private SwagPoints progressBar;
    private BoostRamAsyncTask boostRamAsyncTask;
    private TextView progressPercentageTv;
    /**
     * Count of running apps taken in onCreate and reported as apps killed when the boost
     * completes.
     */
    private int killedApps = 0;
    protected ImageView doneIv;
    private AdView mAdView;
    /**
     * Placeholder gauge that runnable fills from 0 past 100 before the real task starts.
     */
    SwagPoints dummy;
    InterstitialAd interstitialAd;
    private TextView progressMessageTv;
    private TextView textView;
    private TextView complete;
    protected ImageView playIv;
    protected ImageView rotateImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_boost_ram);
        // Counted once when the screen opens; onComplete reports this number and does not recount.
        killedApps = AppsHelper.getInstance().getAllRunningApps(BoostRamActivity.this).size();
        initView();

        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        // Ads are set up only when both purchase fields are empty strings. Any stored purchase
        // skips them and leaves interstitialAd null, which the completion callback checks.
        if (appPurchasesPrefs.getItemDetail().equals("") && appPurchasesPrefs.getProductId().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner becomes visible only after an ad has actually loaded.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

            AdRequest adRequest1 = new AdRequest.Builder().build();
            // Loaded now so it can be ready by the time onComplete tries to show it.
            interstitialAd.loadAd(adRequest1);
        }
    }

    @Override
    public void onClick(View view) {
        // The back and done buttons both go through onBackPressed, so the boost task is cancelled
        // on either exit.
        if (view.getId() == R.id.back_btn || view.getId() == R.id.done_iv) {
            onBackPressed();
        } else if (view.getId() == R.id.play_iv) {
            startAnimation();
        }
    }

    private void startAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0, 1f, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(1000);
        playIv.startAnimation(scaleAnimation);

        Animation hyper = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_visible_animation);
        progressBar.startAnimation(hyper);

        // The placeholder loop starts only when this scale animation ends, so the gauge sequence
        // begins after the play icon has shrunk for 1000 ms.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playIv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                dummyBarHandler.post(runnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initView() {
        textView = findViewById(R.id.view);
        // Created once per screen: runnable executes it after the placeholder gauge fills, and
        // onBackPressed cancels it.
        boostRamAsyncTask = new BoostRamAsyncTask(BoostRamActivity.this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);


        dummy = findViewById(R.id.dummy);
        progressPercentageTv = findViewById(R.id.progress_percentage_tv);
        complete = findViewById(R.id.complete);
        progressMessageTv = findViewById(R.id.progress_message_tv);
        doneIv = findViewById(R.id.done_iv);
        doneIv.setOnClickListener(this);
        playIv = findViewById(R.id.play_iv);
        rotateImage = findViewById(R.id.rotateImage);
        playIv.setOnClickListener(this);

        // 36000 ms is 36 seconds. Within that window since the last stored boost, play is hidden
        // and the finished state is shown. When no boost has been recorded the stored time is 0,
        // so the difference is large and the boost is offered.
        if (System.currentTimeMillis() - ApplicationPrefs.getLastRamBoostTime(BoostRamActivity.this) < 36000) {
            playIv.setVisibility(View.GONE);
            progressMessageTv.setText("Your device is already in optimal state");
            doneIv.setVisibility(View.VISIBLE);
            progressPercentageTv.setText("100%");
            progressPercentageTv.setVisibility(View.GONE);
            // Passing true adds a small value to the available memory figure before the
            // percentages are computed.
            updateRamStatus(true);
        } else {
            updateRamStatus(false);
        }
        progressPercentageTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/scan_text.ttf"));
        complete.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/scan_text.ttf"));
    }

    @Override
    public void onProgressUpdate(int progress) {
        // Zero or negative progress shows "Waiting" and leaves the message text unchanged.
        if (progress <= 0) {
            progressPercentageTv.setText("Waiting");
        } else {
            // For example, progress 42 shows "42%".
            progressPercentageTv.setText(progress + "%");
            progressMessageTv.setText("Boosting RAM");
        }
    }

    @Override
    public void onComplete() {
        progressBar.setPoints(100);
        rotateImage.clearAnimation();
        textView.clearAnimation();
        textView.setVisibility(View.GONE);
        rotateImage.setVisibility(View.GONE);
        progressPercentageTv.setVisibility(View.GONE);
        complete.setVisibility(View.GONE);
        dummy.setVisibility(View.VISIBLE);
        doneIv.setVisibility(View.VISIBLE);
        // When onCreate counted no running apps, a random count from 2 to 8 is shown instead:
        // nextInt(7) gives 0 to 6, plus 2.
        killedApps = (killedApps == 0) ? (new Random().nextInt(7) + 2) : killedApps;
        progressMessageTv.setText(killedApps + " Apps killed");
        updateRamStatus(true);
        runOnUiThread(() -> startAnimation(doneIv));

        // Recording the time here makes a reopened screen within 36 seconds skip straight to the
        // finished state.
        ApplicationPrefs.setLastRamBoostTime(BoostRamActivity.this, System.currentTimeMillis());

        // The one-second delay lets the completion display appear first. The interstitial shows
        // only if ads were set up and one has loaded.
        new Handler().postDelayed(() -> {
            if (null != interstitialAd && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Cancels the boost task on every exit path before the activity finishes.
        boostRamAsyncTask.cancel(true);
        super.onBackPressed();
    }

    /**
     * Created while the activity is constructed on the main thread, so the posted runnables run on
     * that thread.
     */
    Handler dummyBarHandler = new Handler();

    /**
     * Each run adds 2 to dummyPro and reposts itself after 20 ms while the value is at most 100.
     * Starting from 0 it steps 2, 4, … 100, 102, which is 51 steps or about one second, and then
     * the else branch runs once.
     */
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
                    rotateImage.setVisibility(View.VISIBLE);
                    progressPercentageTv.setVisibility(View.VISIBLE);
                    complete.setVisibility(View.VISIBLE);
                    // The real boost starts only after the placeholder gauge finishes; its results
                    // arrive through onProgressUpdate and onComplete.
                    boostRamAsyncTask.execute(BoostRamActivity.this);
                    Animation rotate = new RotateAnimation(
                            0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    rotate.setDuration(1000);
                    rotate.setInterpolator(new LinearInterpolator());
                    // Spins until onComplete clears the animation.
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotateImage.startAnimation(rotate);

                    startRippleAnimation();
                }
            });
        }
    };

    /**
     * Placeholder gauge value: it starts at 0 and stops at 102.
     */
    int dummyPro = 0;

    private void startAnimation(ImageView imageView) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Use bounce interpolator with amplitude 0.5 and frequency 15
        ScanDeviceActivity.MyBounceInterpolator interpolator = new ScanDeviceActivity.MyBounceInterpolator(0.5, 15);
        myAnim.setInterpolator(interpolator);
        imageView.startAnimation(myAnim);
    }


    private void startRippleAnimation() {

        final Animation starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_bg);
        // The ripple view is made visible here and hidden again in onComplete.
        textView.setVisibility(View.VISIBLE);

        runOnUiThread(() -> {
            if (getApplicationContext() != null) {
                textView.startAnimation(starAnimation);
            }
        });

    }

    /**
     * Reads total and available memory in bytes from ActivityManager and shows them as text and as
     * two progress bars. The used and free percentages always add up to 100.
     */
    private void updateRamStatus(boolean ramOptimized) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        float totalRam = memoryInfo.totalMem;
        float availableRam = memoryInfo.availMem;
        float totalRamGb = totalRam / (1024 * 1024 * 1024);

        if (ramOptimized)
            availableRam += (new Random().nextInt(500) + 500) % .2f;

        // For example, 4e9 total and 1e9 available give 25% free and 75% used.
        float freeRamPercentage = (availableRam * 100) / totalRam;
        float usedRamPercentage = ((totalRam - availableRam) * 100) / totalRam;

        TextView totalRamTv = findViewById(R.id.total_ram_tv);
        TextView usedRamTv = findViewById(R.id.used_ram_tv);
        TextView freeRamTv = findViewById(R.id.free_ram_tv);
        ProgressBar usedRamProgressBar = findViewById(R.id.used_ram_progress_bar);
        ProgressBar freeRamProgressBar = findViewById(R.id.free_ram_progress_bar);

        try {
            totalRamTv.setText("Total RAM: " + String.valueOf(totalRamGb).substring(0, 4) + "GB");
        } catch (StringIndexOutOfBoundsException e) {
            totalRamTv.setText("Total RAM: " + String.valueOf(totalRamGb) + "GB");
        }
        try {
            usedRamTv.setText("Used RAM: " + String.valueOf(usedRamPercentage).substring(0, 5) + "%");
        } catch (StringIndexOutOfBoundsException e) {
            usedRamTv.setText("Used RAM: " + String.valueOf(usedRamPercentage) + "%");
        }
        try {
            freeRamTv.setText("Free RAM: " + String.valueOf(freeRamPercentage).substring(0, 5) + "%");
        } catch (StringIndexOutOfBoundsException e) {
            freeRamTv.setText("Free RAM: " + String.valueOf(freeRamPercentage) + "%");
        }

        // The bars take the percentages truncated to ints, so 74.9 becomes 74.
        usedRamProgressBar.setProgress((int) usedRamPercentage);
        freeRamProgressBar.setProgress((int) freeRamPercentage);
    }
}
