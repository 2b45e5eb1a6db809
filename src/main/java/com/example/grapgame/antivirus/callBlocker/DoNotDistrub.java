/*
 * Runs a do-not-disturb settings screen that saves each control's state to SharedPreferences and
 * restores it on open. onCreate loads ads only when both stored purchase values are empty, binds
 * the views, reads the master switch, then calls LoadPreferences. LoadPreferences enables or greys
 * out the dependent controls to match the switch and restores the checkboxes, radio index and
 * start/end times. Every change is written back at once: the switch, times and radio index with
 * commit, the checkboxes with apply. The ad fields stay null when ads are skipped, so the
 * lifecycle and back-press methods null-check them before use.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class DoNotDistrub extends AppCompatActivity {
    Calendar calendar;
    private int CalendarHour, CalendarMinute;
    TimePickerDialog timepickerdialog;
    String format;
    CheckBox check_unknown, check_contacts;
    LinearLayout ll_main, llet, llst;
    TextView tvstime, tvetime;
    // Silent
    private RadioGroup radioGroup_alert;
    /**
     * Used both as the preference key and as the value callers pass to SavePreferences, so the
     * index is stored under this one name.
     */
    final String KEY_SAVED_SILENT_AUTO_INDEX = "KEY_SAVED_SILENT_AUTO_INDEX";
    AppPurchasesPrefs appPurchesPref;
    Switch donotDistrubSwitch;
    /**
     * sp and sp1 hold the start and end times in separate files; sp2 holds the master switch
     * state.
     */
    SharedPreferences sp, sp1, sp2;
    SharedPreferences.Editor e1, e2, editor;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    Boolean isAds = true;
    /**
     * Set when back shows the interstitial, whose close listener must outlive the pause it causes.
     */
    boolean leavingAfterAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_not_distrub);
        appPurchesPref = new AppPurchasesPrefs(getApplicationContext());
        // When either stored purchase value is non-empty, neither ad is created, so mAdView and
        // mInterstitialAd stay null for the life of the activity.
        if (appPurchesPref.getItemDetail().equals("") && appPurchesPref.getProductId().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner is made visible only after a successful load.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            // The interstitial is only preloaded here; onBackPressed shows it if loading has
            // finished.
            mInterstitialAd.loadAd(adRequest1);
        }
        donotDistrubSwitch = findViewById(R.id.toggle_donot_distrub);
        sp2 = getSharedPreferences("Switch", MODE_PRIVATE);
        editor = sp2.edit();
        Boolean val = sp2.getBoolean("switch_status", false);
        // Restoring the switch before any listener is attached means this call does not write the
        // value back or toggle the controls; LoadPreferences applies the enabled state afterwards.
        donotDistrubSwitch.setChecked(val);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        radioGroup_alert = findViewById(R.id.radioGroup_alert);
        radioGroup_alert.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener);
        check_unknown = findViewById(R.id.check_unknown);
        check_contacts = findViewById(R.id.check_contacts);
        ll_main = findViewById(R.id.ll_main);
        llet = findViewById(R.id.llet);
        llst = findViewById(R.id.llst);
        tvstime = findViewById(R.id.tvstime);
        tvetime = findViewById(R.id.tvetime);

        radioGroup_alert = findViewById(R.id.radioGroup_alert);
        radioGroup_alert.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener);
        // Must run after every view field is assigned and after the switch is restored, because it
        // reads donotDistrubSwitch.isChecked() and touches the radio group, both time rows and
        // both checkboxes.
        LoadPreferences();
        donotDistrubSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                donotDistrubSwitch.setChecked(isChecked);
                // commit writes synchronously, so the new switch state is on disk before the
                // controls are toggled.
                editor.putBoolean("switch_status", isChecked);
                editor.commit();
                // Switch off greys out every radio button, every child of the start and end time
                // rows, and both checkboxes; switch on re-enables the same set. The values
                // themselves are kept either way.
                if (!donotDistrubSwitch.isChecked()) {
                    for (int i = 0; i < radioGroup_alert.getChildCount(); i++) {
                        radioGroup_alert.getChildAt(i).setEnabled(false);
                    }
                    for (int i = 0; i < llet.getChildCount(); i++) {
                        llet.getChildAt(i).setEnabled(false);
                    }
                    for (int i = 0; i < llst.getChildCount(); i++) {
                        llst.getChildAt(i).setEnabled(false);

                    }
                    check_contacts.setEnabled(false);
                    check_unknown.setEnabled(false);
                } else {
                    for (int i = 0; i < radioGroup_alert.getChildCount(); i++) {
                        radioGroup_alert.getChildAt(i).setEnabled(true);
                    }
                    for (int i = 0; i < llet.getChildCount(); i++) {
                        llet.getChildAt(i).setEnabled(true);
                    }
                    for (int i = 0; i < llst.getChildCount(); i++) {
                        llst.getChildAt(i).setEnabled(true);

                    }
                    check_contacts.setEnabled(true);
                    check_unknown.setEnabled(true);
                }
            }
        });
    }


    public void generateNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DoNotDistrub.this)
                .setSmallIcon(R.drawable.ic_brightness_2)
                .setContentTitle("")
                .setContentText("");
        // The literal 001 is an octal int equal to 1; posting again with the same ID replaces the
        // earlier notification instead of adding a second one.
        final int NOTIFICATION_ID = 001;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    //Persist the radio button(s) user choose in their respective settings, Preserves the last selected value
    private void SavePreferences(String key, int value) {
        // MY_SHARED_PREF_SILENT_REJECT is the preference file name.
        SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF_SILENT_REJECT", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The only caller passes KEY_SAVED_SILENT_AUTO_INDEX as key, so this put and the next
        // write the same entry.
        editor.putInt(key, value);
        editor.putInt(KEY_SAVED_SILENT_AUTO_INDEX, value);
        editor.commit();
    }

    //Load and PassOn the prior value of the selected radio button
    private void LoadPreferences() {
        // Mirrors the switch listener so the controls open in the right enabled state. The
        // listener cannot do this on launch, because the switch is set from preferences before the
        // listener exists.
        if (!donotDistrubSwitch.isChecked()) {
            for (int i = 0; i < radioGroup_alert.getChildCount(); i++) {
                radioGroup_alert.getChildAt(i).setEnabled(false);
            }
            for (int i = 0; i < llet.getChildCount(); i++) {
                llet.getChildAt(i).setEnabled(false);
            }
            for (int i = 0; i < llst.getChildCount(); i++) {
                llst.getChildAt(i).setEnabled(false);

            }
            check_contacts.setEnabled(false);
            check_unknown.setEnabled(false);
        } else {
            for (int i = 0; i < radioGroup_alert.getChildCount(); i++) {
                radioGroup_alert.getChildAt(i).setEnabled(true);
            }
            for (int i = 0; i < llet.getChildCount(); i++) {
                llet.getChildAt(i).setEnabled(true);

            }
            for (int i = 0; i < llst.getChildCount(); i++) {
                llst.getChildAt(i).setEnabled(true);

            }
            check_contacts.setEnabled(true);
            check_unknown.setEnabled(true);
        }
        SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor u_editor = settings1.edit();
        // The saved state is applied before the listener is attached, so restoring it does not
        // write it back; the unknown and contacts flags share the default preference file under
        // separate keys.
        check_unknown.setChecked(settings1.getBoolean("u_checked", false));
        check_unknown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                u_editor.putBoolean("u_checked", isChecked);
                // apply writes asynchronously, unlike the commit used for the switch, times and
                // radio index.
                u_editor.apply();
            }
        });
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor c_editor = settings.edit();
        check_contacts.setChecked(settings.getBoolean("c_checked", false));
        check_contacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                c_editor.putBoolean("c_checked", isChecked);
                c_editor.apply();
            }
        });
        // MY_SHARED_PREF_SILENT_REJECT is the preference file name
        SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF_SILENT_REJECT", MODE_PRIVATE);
        // next we use the key against which we saved the last selected value
        // we put default value as 1, because we want by default always one radio button to be selected.
        int radioButtonToCheck = sharedPreferences.getInt(KEY_SAVED_SILENT_AUTO_INDEX, 1);
        ((RadioButton) radioGroup_alert.getChildAt(radioButtonToCheck)).setChecked(true);


        sp = getSharedPreferences("sp_sTime", MODE_PRIVATE);
        e1 = sp.edit();
        // Both times default to "00:00" when nothing is stored. The editors e1 and e2 are created
        // here and used later by the time pickers and reset handlers, so those handlers rely on
        // this method having run first.
        String saveTime = sp.getString("sp_stime", "00:00");
        tvstime.setText(saveTime);
        sp1 = getSharedPreferences("sp_eTime", MODE_PRIVATE);
        e2 = sp1.edit();
        String saveTime1 = sp1.getString("sp_etime", "00:00");
        tvetime.setText(saveTime1);
    }

    //Persist the index of the selected radio button
    RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // find which radio button is selected
            RadioButton radioButton = radioGroup_alert.findViewById(checkedId);
            // get its index in the group
            int index = radioGroup_alert.indexOfChild(radioButton);
            //Persist the value
            SavePreferences(KEY_SAVED_SILENT_AUTO_INDEX, index);
        }
    };

    /**
     * Called from the layout to pick the start time. The picker opens at the current wall-clock
     * time, not the saved time.
     */
    public void clickStartTime(View v) {
        calendar = Calendar.getInstance();
        CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        CalendarMinute = calendar.get(Calendar.MINUTE);

        timepickerdialog = new TimePickerDialog(DoNotDistrub.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads to two digits, so hour 7 and minute 5 become "07:05" and 14:30 stays
                // "14:30". The final true opens the picker in 24-hour mode, which matches this
                // format.
                String hr = (hourOfDay < 10) ? "0" + hourOfDay : "" + hourOfDay;
                String min = (minute < 10) ? "0" + minute : "" + minute;
                tvstime.setText(hr + ":" + min);
                // The saved value is read back from the TextView, so the stored string always
                // equals what is shown.
                e1.putString("sp_stime", tvstime.getText().toString());
                e1.commit();
            }
        }, CalendarHour, CalendarMinute, true);
        timepickerdialog.show();
    }

    /**
     * Same as clickStartTime but for the end time, stored through e2 in the sp_eTime file.
     */
    public void clickEndTime(View view1) {
        calendar = Calendar.getInstance();
        CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        CalendarMinute = calendar.get(Calendar.MINUTE);

        timepickerdialog = new TimePickerDialog(DoNotDistrub.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hr = (hourOfDay < 10) ? "0" + hourOfDay : "" + hourOfDay;
                String min = (minute < 10) ? "0" + minute : "" + minute;
                tvetime.setText(hr + ":" + min);
                e2.putString("sp_etime", tvetime.getText().toString());
                e2.commit();
            }
        }, CalendarHour, CalendarMinute, true);
        timepickerdialog.show();
    }

    /**
     * Resets only the start time to "00:00", the same value used as the load default; clickResete
     * does the same for the end time.
     */
    public void clickResets(View v) {
        tvstime.setText("00:00");
        e1.putString("sp_stime", tvstime.getText().toString());
        e1.commit();
    }

    public void clickResete(View v) {
        tvetime.setText("00:00");
        e2.putString("sp_etime", tvetime.getText().toString());
        e2.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        // The banner is paused and the interstitial's listener is cleared, unless back showed the
        // ad and its close must still finish this screen.
        isAds = false;
        if (mInterstitialAd != null && !leavingAfterAd) {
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

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public void onBackPressed() {
        // A loaded interstitial replaces the normal back action, and the activity finishes when
        // the ad is closed. If the ad is not loaded or was never created, back behaves as usual.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            leavingAfterAd = true;
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
