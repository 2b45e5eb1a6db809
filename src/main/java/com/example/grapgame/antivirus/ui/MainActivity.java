/*
 * Home screen that sends taps to the feature screens, requests phone-related permissions at launch
 * and sells an ad-removal purchase. Purchase state lives in AppPurchasesPrefs: while both stored
 * values are empty, the banner and interstitial load and the remove button shakes on a timer that
 * reposts itself; a successful purchase fills those values, so later launches hide the button and
 * skip ads. The BillingProcessor is created in onCreate, gets first look at activity results, and
 * is released in onDestroy together with removal of the shake timer.
 */
package com.example.grapgame.antivirus.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.original.OriginalAntivirusActivity;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Dereferenced without a null check in onActivityResult, so it must be created in onCreate
     * before any purchase flow returns.
     */
    private BillingProcessor bp;
    /**
     * Created with the activity on the main thread, so the shake runnable runs there and may touch
     * views.
     */
    private Handler handler = new Handler();
    private AppPurchasesPrefs appPurchasesPrefs;
    private ImageView remove;
    private AdView mAdView;
    private InterstitialAd interstitialAd;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OriginalAntivirusActivity.a(this);
        setContentView(R.layout.content_main);
        initView();
        // Asks for four permissions on every launch; the answer arrives in
        // onRequestPermissionsResult under request code 200.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
        appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        if (appPurchasesPrefs.getItemDetail().equals("") && appPurchasesPrefs.getProductId().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }
        // billingHandler is an instance field initializer, so it already exists when onCreate
        // runs, even though it is declared further down.
        bp = new BillingProcessor(getApplicationContext(), getString(R.string.in_app_purchases_key), billingHandler);
        remove = findViewById(R.id.remove);
        if (appPurchasesPrefs.getItemDetail().equals("") && appPurchasesPrefs.getProductId().equals("")) {
            // The first shake comes after waitTime's initial 1000 ms; later delays come from
            // getWaitTime.
            handler.postDelayed(runnable, waitTime);
            // Replaces the listener initView set on this button, since onClick has no branch for
            // this id; with a purchase stored, the button is hidden instead.
            remove.setOnClickListener(v -> bp.purchase(MainActivity.this, "ads_remove"));
        } else {
            remove.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback ends the self-reposting chain; without it the shake would keep
        // firing after the activity is gone.
        handler.removeCallbacks(runnable);
        if (bp != null)
            bp.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor handles its own purchase results; only results it does not claim
        // go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToast(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
    }

    private BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
            // Storing both values is what makes the ad checks in this class and in
            // CleanJunkActivity fail on later launches.
            if (transactionDetails != null) {
                appPurchasesPrefs.setProductId(s);
                appPurchasesPrefs.setItemDetails(transactionDetails.toString());
            }
        }

        @Override
        public void onBillingError(int i, @Nullable Throwable throwable) {
            // Codes that have no case here, such as BILLING_RESPONSE_RESULT_ERROR, show no message.
            switch (i) {
                case Constants.BILLING_RESPONSE_RESULT_OK:
                    showToast("Successful purchase this item!");
                    break;
                case Constants.BILLING_RESPONSE_RESULT_USER_CANCELED:
                    showToast("Transaction cancel!");
                    break;
                case Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                    showToast("Network connection is down!");
                    break;
                case Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                    showToast("This version is not supported for purchase this item!");
                    break;
                // An unavailable item shows the same message as a user cancel.
                case Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                    showToast("Transaction cancel!");
                    break;
                case Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                    showToast("Developer error!");
                    break;
                case Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    showToast("This item is already purchase!");
                    break;
            }
        }

        @Override
        public void onBillingInitialized() {

        }

        @Override
        public void onPurchaseHistoryRestored() {

        }
    };
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the launch request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private int waitTime = 1000; // 1 second for the first shake

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Slides the button sideways by offsets that shrink from 25 to 0 over 1000 ms, giving
            // a damped shake.
            ObjectAnimator.ofFloat(remove, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
            waitTime = getWaitTime();
            // Reposts itself until onDestroy removes the callback.
            handler.postDelayed(runnable, waitTime);
        }
    };

    private int getWaitTime() {
        Random random = new Random();
        // nextInt(2000) returns 0 to 1999, so the next shake starts 3000 to 4999 ms later, leaving
        // 2000 to 3999 ms still after each 1000 ms animation.
        return random.nextInt(2000) + 3000;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_btn) {
            showAdAndMoveForward(new Intent(this, ScanDeviceActivity.class));
        } else if (v.getId() == R.id.boost_ram_btn) {
            showAdAndMoveForward(new Intent(this, BoostRamActivity.class));
        } else if (v.getId() == R.id.clean_junk_btn) {
            showAdAndMoveForward(new Intent(this, CleanJunkActivity.class));
        } else if (v.getId() == R.id.scan_wifi_btn) {
            showAdAndMoveForward(new Intent(this, CheckWifiSpeedActivityNew.class));
        } else if (v.getId() == R.id.rate) {
            // Tries the store app's market scheme first; if no app handles it, the catch opens the
            // web page instead.
            Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        } else if (v.getId() == R.id.callBlocker) {
            showAdAndMoveForward(new Intent(this, com.example.grapgame.antivirus.callBlocker.MainActivity.class));

        } else if (v.getId() == R.id.more) {
            try {
                Uri uri = Uri.parse("https://more-apps.example/");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
            } catch (Exception e) {
                Toast.makeText(this, "Activity Not Found", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void initView() {
        ImageView scanDeviceBtn = findViewById(R.id.scan_btn);
        scanDeviceBtn.setOnClickListener(this);
        LinearLayout scanWifiBtn = findViewById(R.id.scan_wifi_btn);
        ImageView removeAd = findViewById(R.id.remove);
        removeAd.setOnClickListener(this);
        scanWifiBtn.setOnClickListener(this);
        LinearLayout boostRamBtn = findViewById(R.id.boost_ram_btn);
        LinearLayout cleanJunkBtn = findViewById(R.id.clean_junk_btn);
        boostRamBtn.setOnClickListener(this);
        cleanJunkBtn.setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);

        findViewById(R.id.callBlocker).setOnClickListener(this);

        findViewById(R.id.more).setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: Yes finishes, No closes the dialog, and Rate us opens the
        // store page.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Set dialog options
        alertDialogBuilder.setTitle(R.string.app_name); // Dialog title
        alertDialogBuilder.setIcon(R.drawable.icon); // Dialog icon
        alertDialogBuilder.setMessage("Do you want to exit?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, id) -> finish())
                .setNegativeButton("No", (dialog, id) -> dialog.cancel())

                .setNeutralButton("Rate us", (dialog, id) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));

        AlertDialog dialog = alertDialogBuilder.create(); // Create dialog
        dialog.show();                                    // Display dialog
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted, so nothing is checked.
                if (grantResults.length <= 0) {
                    return;
                }
                // Indexes 0 and 1 correspond to the first two permissions requested in onCreate,
                // READ_CONTACTS and READ_CALL_LOG; the other two results are not examined.
                boolean storeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean callAccepted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (storeAccepted && callAccepted) {
                    Log.d("Permission", "        requestPermission");
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and above, if the platform says a rationale should be shown for
                    // CAMERA, the dialog's OK requests CAMERA again with the same request code.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        showMessageOKCancel(
                                (dialog, which) -> requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        PERMISSION_REQUEST_CODE));
                        return;
                    }
                }
                break;
        }
    }

    /**
     * OK runs the given listener, and Cancel just closes the dialog.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage("You need to allow access to both the permissions")
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Starts the given screen directly; every feature button except rate and more goes through
     * here.
     */
    private void showAdAndMoveForward(Intent intent) {
        startActivity(intent);
    }
}
