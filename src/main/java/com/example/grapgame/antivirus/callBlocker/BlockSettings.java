/*
 * Lets the user choose how blocked calls are handled and whether international and private numbers
 * are blocked. Each choice is saved in SharedPreferences, and CallBarring reads those same files
 * on every incoming call. onCreate finds the views, restores saved state through LoadPreferences,
 * and only then attaches the switch listeners, so the restore does not write anything back and the
 * editors those listeners use already exist. The radio group's listener stores the position of the
 * checked child. Banner and interstitial ads are set up only for users with no stored purchase,
 * and onPause stops an interstitial that loads late from appearing.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Activity for the block settings: block method and blocking of international and private numbers.
 */
public class BlockSettings extends AppCompatActivity {
    //Members to initialize the Views
    RelativeLayout blockOptions;
    RelativeLayout blockMethod;
    Switch toggle_block_international_no;
    Switch toggle_block_private_no;
    private RadioButton silent, automaticallyreject;
    /**
     * The order of its children defines the saved index, and CallBarring.endCall reads 0 as
     * silencing the ringer and 1 as ending the call, so reordering the buttons changes what stored
     * values mean.
     */
    private RadioGroup radioGroup_alert;

    //Members to remember the switch states
    SharedPreferences sp_international;
    SharedPreferences sp_private;
    /**
     * Both editors are created once in LoadPreferences and reused by the switch listeners, and
     * every change is committed at once.
     */
    SharedPreferences.Editor e_international;
    SharedPreferences.Editor e_private;

    //Members to select The block Option silent or automatically Reject

    final String KEY_SAVED_RADIO_BUTTON_INDEX = "SAVED_RADIO_BUTTON_INDEX";
    /**
     * Toggle flag for clickBlockMethod: 0 means the radio group is currently hidden and 1 means it
     * is shown.
     */
    int i = 0;

    //Ads Members
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    AppPurchasesPrefs appPurchesPref;
    /**
     * Cleared in onPause so that an interstitial finishing its load after the user has left is not
     * shown.
     */
    Boolean isAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_settings);

        appPurchesPref = new AppPurchasesPrefs( this.getApplicationContext());
        // Ads are set up only when both stored purchase values are empty strings; otherwise
        // mAdView and mInterstitialAd stay null, which the lifecycle methods check for.
        if (appPurchesPref.getItemDetail().equals("") && appPurchesPref.getProductId().equals("")) {

            mAdView = findViewById(R.id.adView);
            // The banner becomes visible only after an ad has loaded, and any exception here is
            // swallowed so the settings screen still works.
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {

            }
            // InterstitialAd Code
            try {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Shows the interstitial as soon as it loads, unless onPause has already
                        // cleared isAds.
                        if (mInterstitialAd.isLoaded()&&isAds) {
                            mInterstitialAd.show();
                        }
                    }
                });
            } catch (Exception e) {

            }

        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        toggle_block_international_no = findViewById(R.id.toggle_block_international_no);
        toggle_block_private_no = findViewById(R.id.toggle_block_private_no);
       radioGroup_alert = findViewById(R.id.radioGroup_alert);
        silent = findViewById(R.id.silent);
        automaticallyreject = findViewById(R.id.reject);
        // This listener is attached before LoadPreferences, so restoring the saved button fires it
        // and saves the same index again.
        radioGroup_alert.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener);
//        Remembering the each switch state and Block Option;

        LoadPreferences();
        blockMethod = findViewById(R.id.block_method_main);

        blockOptions = findViewById(R.id.options);


//        onClick Listener for Expandable Block Option
       blockMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only ever shows the options panel; nothing in this class hides it again.
                blockOptions.setVisibility(View.VISIBLE);
            }
        });
        // Attached only after LoadPreferences has created e_international and set the initial
        // state, so restoring the switch triggers no write.
        toggle_block_international_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggle_block_international_no.setChecked(isChecked);
                // Written to the key switch_international in the Switch_International file, which
                // is the exact pair CallBarring reads.
                e_international.putBoolean("switch_international",isChecked);
                e_international.commit();
            }
        });
        toggle_block_private_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggle_block_private_no.setChecked(isChecked);
                // Written to the key switch_private in the Switch_Private file, which CallBarring
                // reads for its private-number rule.
                e_private.putBoolean("switch_private", isChecked);
                e_private.commit();
            }
        });
    }

    //    RadioButtonOnCheckedChangeListener
    RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // indexOfChild turns the checked button's id into its position in the group, and that
            // position is what gets stored.
            RadioButton radioButton = radioGroup_alert.findViewById(checkedId);
            // Get the index of clicked radio button
            int selectedIndex = radioGroup_alert.indexOfChild(radioButton);
            // Save the selected radio button index data in SharedPreferences
            SavePreferences(KEY_SAVED_RADIO_BUTTON_INDEX, selectedIndex);

        }
    };


    //    For Remembering the data of radio button
    private void SavePreferences(String key, int value) {
        // Stored in MY_SHARED_PREF, the same file and key CallBarring reads. When key equals
        // KEY_SAVED_RADIO_BUTTON_INDEX, both puts write the same entry.
        SharedPreferences sharedPreferences = this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Now we put the index of the radio buttons in the editor
        editor.putInt(key, value);
        editor.putInt(KEY_SAVED_RADIO_BUTTON_INDEX, value);
        //By calling commit() method we actually save all of the changes relative to editor object into SharedPreferences file.
        editor.commit();
    }

    //   Load the saved switch states and the checked radio button
    private void LoadPreferences() {
        // Missing values default to false, so both switches start off on the first launch.
        sp_international = this.getSharedPreferences("Switch_International",Context.MODE_PRIVATE);
        e_international = sp_international.edit();
        Boolean switch_status_international = sp_international.getBoolean("switch_international",false);
        toggle_block_international_no.setChecked(switch_status_international);

        sp_private = this.getSharedPreferences("Switch_Private",Context.MODE_PRIVATE);
        e_private = sp_private.edit();
        Boolean switch_status_private = sp_private.getBoolean("switch_private",false);
        toggle_block_private_no.setChecked(switch_status_private);


        SharedPreferences sharedPreferences = this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Fetch the last checked index of the radio buttons (defaults to 1) and check that button.
        int buttonIndex = sharedPreferences.getInt(KEY_SAVED_RADIO_BUTTON_INDEX, 1);
        // When nothing has been saved, this checks the second child (index 1).
        RadioButton savedCheckedRadioButton = (RadioButton) radioGroup_alert.getChildAt(buttonIndex);
        savedCheckedRadioButton.setChecked(true);
    }

    /**
     * Public with a single View parameter, the form an XML onClick attribute requires. Each call
     * flips the radio group between visible and gone.
     */
    public void clickBlockMethod(View v) {
        if (i == 0) {
            radioGroup_alert.setVisibility(View.VISIBLE);
            i = 1;
        } else if (i == 1) {
            radioGroup_alert.setVisibility(View.GONE);
            i = 0;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        // Also removes the interstitial listener, so a load that completes later no longer calls
        // show.
        isAds = false;
        if (mInterstitialAd != null){
            mInterstitialAd.setAdListener(null);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
