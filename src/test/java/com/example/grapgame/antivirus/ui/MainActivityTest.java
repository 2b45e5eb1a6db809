/*
 * Tests the main screen's navigation, its exit dialog, and how the ads_remove purchase stored in
 * AppPurchasesPrefs switches the ads and the remove button. launch() and click() read
 * Robolectric's queue of started intents. Every launch first drains the permission request that
 * MainActivity issues, so the next read returns the intent that a button started.
 */
package com.example.grapgame.antivirus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen: its buttons, the exit dialog, and the remove-ads purchase and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's package id, used in the expected store links.
     */
    private static final String PKG = "com.example.grapgame.antivirus";

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the permission-request intent, so click() sees only the intent that the tapped
        // button starts.
        shadowOf(main).getNextStartedActivity(); // the system's permission request
        return main;
    }

    /**
     * Returns the intent started by the tap, or null if nothing was started.
     */
    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = launch();
        assertEquals(ScanDeviceActivity.class.getName(), click(main, R.id.scan_btn).getComponent().getClassName());
        assertEquals(BoostRamActivity.class.getName(), click(main, R.id.boost_ram_btn).getComponent().getClassName());
        assertEquals(CleanJunkActivity.class.getName(), click(main, R.id.clean_junk_btn).getComponent().getClassName());
        assertEquals(CheckWifiSpeedActivityNew.class.getName(), click(main, R.id.scan_wifi_btn).getComponent().getClassName());
        assertEquals(com.example.grapgame.antivirus.callBlocker.MainActivity.class.getName(),
                click(main, R.id.callBlocker).getComponent().getClassName());
        Intent more = click(main, R.id.more);
        // More and rate open links with ACTION_VIEW; rate first tries the market: scheme.
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("https://more-apps.example/"), more.getData());
        Intent rate = click(main, R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + PKG), rate.getData());

        // No store app takes market: links; a browser takes the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG));
        // A fake browser that resolves only the web store URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // From here on, startActivity fails for an intent that no activity resolves. The market:
        // link therefore fails, and the rate button must fall back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web.getData(), click(main, R.id.rate).getData());
    }

    @Test
    public void backAsksToExitAndYesFinishes() {
        MainActivity main = launch();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        // The click handler's effect is posted, so the looper is idled before checking that the
        // activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unpaidUserSeesRemoveAndAdsWhilePurchaseHidesThem() {
        MainActivity main = launch();
        View remove = main.findViewById(R.id.remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // An unpaid user gets an interstitial ad object.
        assertNotNull(ReflectionHelpers.getField(main, "interstitialAd"));
        remove.performClick(); // the real BillingProcessor.purchase(main, "ads_remove"): no store here
        shadowOf(Looper.getMainLooper()).idle();
        AppPurchasesPrefs prefs = new AppPurchasesPrefs(main);
        // With no store, the purchase never completes, so no product id is saved and the remove
        // button stays visible.
        assertEquals("", prefs.getProductId());
        assertEquals(View.VISIBLE, remove.getVisibility());

        // A second activity, built separately so it can be destroyed, checks the handler callback
        // that the activity keeps posted while alive.
        ActivityController<MainActivity> shaking = Robolectric.buildActivity(MainActivity.class).setup();
        Handler shakes = ReflectionHelpers.getField(shaking.get(), "handler");
        assertTrue(shakes.hasCallbacks(shaking.get().runnable));
        shaking.destroy();
        // Destroy removes the callback, so it cannot run on a dead activity.
        assertFalse(shakes.hasCallbacks(shaking.get().runnable));

        // Stores the purchase before launch. A new MainActivity reads it during setup, hides the
        // remove button and the banner, and creates no interstitial.
        prefs.setProductId("ads_remove");
        MainActivity paid = launch();
        assertEquals(View.GONE, paid.findViewById(R.id.remove).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.adView).getVisibility());
        assertNull(ReflectionHelpers.getField(paid, "interstitialAd"));
    }
}
