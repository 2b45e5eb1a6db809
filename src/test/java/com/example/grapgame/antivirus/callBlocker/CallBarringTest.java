/*
 * Drives CallBarring directly with phone-state broadcasts and checks, for each call, whether a row
 * was added to the blocked history and what the ringer mode became. Rules are set up by writing
 * the same preference files and keys that BlockSettings and DoNotDistrub use, plus blacklist rows
 * and the contact rows from DeviceDataProvider. Each ring goes to a fresh receiver, so nothing
 * carries between calls except what is stored.
 */
package com.example.grapgame.antivirus.callBlocker;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.example.grapgame.antivirus.callBlocker.DataBase.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * CallBarring blocks incoming calls by the rules and stores BlockSettings, DoNotDistrub and the block list set.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBarringTest {
    /**
     * CONTACT equals Alice's number in DeviceDataProvider.CONTACTS and UNKNOWN matches no contact;
     * GB lies outside the "us" network country set below, and US lies inside it.
     */
    private static final String GB = "+442071838750", US = "+12025550123", CONTACT = "+15550101", UNKNOWN = "+15550177";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        // Registers the contacts and call log providers so contact lookups made during a call
        // resolve.
        DeviceDataProvider.register();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
    }

    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    private SharedPreferences.Editor store(String file) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    private int historyRows() {
        // Try-with-resources closes each cursor, so repeated counts leave none open.
        try (Cursor cursor = new DatabaseHelper(app).getBlockedHistry()) {
            return cursor.getCount();
        }
    }

    /** One ringing call, to a new receiver as the system makes for each broadcast; true when logged as blocked. */
    private boolean ring(String number) {
        // Counting history rows before and after, rather than reading the last row, turns each
        // call into a plain blocked or passed answer.
        int before = historyRows();
        // Resets the ringer first so a ringer silenced by an earlier call can't be taken for this
        // call's effect.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        new CallBarring().onReceive(app, phoneState(EXTRA_STATE_RINGING, number));
        return historyRows() > before;
    }

    /** Stores a do-not-disturb window from now + startMinutes to now + endMinutes as DoNotDistrub does. */
    private void window(int startMinutes, int endMinutes) {
        // Twenty-four-hour HH:mm matches the form the settings screen stores, such as 07:05.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // The end is cloned from the start so both offsets count from the same instant.
        Calendar start = Calendar.getInstance(), end = (Calendar) start.clone();
        start.add(Calendar.MINUTE, startMinutes);
        end.add(Calendar.MINUTE, endMinutes);
        store("sp_sTime").putString("sp_stime", hhmm.format(start.getTime())).commit();
        store("sp_eTime").putString("sp_etime", hhmm.format(end.getTime())).commit();
    }

    @Test
    public void ringingBroadcastFromBlacklistedNumberIsLoggedAndSilenced() {
        new BlacklistDAO(app).create(new Blacklist(GB));
        Intent ringing = phoneState(EXTRA_STATE_RINGING, GB);
        // Exactly one manifest receiver answers the phone-state action, so sendBroadcast reaches
        // CallBarring.
        assertEquals(1, shadowOf(app).getReceiversForIntent(ringing).size());

        app.sendBroadcast(ringing);
        // Idling the main looper delivers the broadcast before the history is read.
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor history = new DatabaseHelper(app).getBlockedHistry()) {
            assertTrue(history.moveToFirst());
            assertEquals(1, history.getCount());
            // Column 1 holds the number and column 2 the time, in yyyy-MM-dd HH:mm:ss shape.
            assertEquals(GB, history.getString(1));
            assertTrue(history.getString(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        // With no method index stored, a blocked call leaves the ringer silent until the IDLE
        // broadcast below sets it back to normal.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        new CallBarring().onReceive(app, phoneState(EXTRA_STATE_IDLE, GB));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void rejectMethodLeavesRingerAndIdleOrUnlistedCallsPass() {
        new BlacklistDAO(app).create(new Blacklist(GB));
        // Method index 1 still logs the blocked call but leaves the ringer untouched.
        store("MY_SHARED_PREF").putInt("SAVED_RADIO_BUTTON_INDEX", 1).commit();
        assertTrue(ring(GB));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        store("MY_SHARED_PREF").putInt("SAVED_RADIO_BUTTON_INDEX", 0).commit();
        // An IDLE state adds no history row, and with nothing silenced the ringer stays normal.
        new CallBarring().onReceive(app, phoneState(EXTRA_STATE_IDLE, GB));
        assertEquals(1, historyRows());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // US is not blacklisted and no switch is on, so the call passes.
        assertFalse(ring(US));
    }

    @Test
    public void internationalAndPrivateSwitches() {
        // With the international switch on, GB is blocked and silenced while the home-region US
        // number passes.
        store("Switch_International").putBoolean("switch_international", true).commit();
        assertTrue(ring(GB));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ring(US));
        assertFalse(ring("12345")); // unparseable without a leading +
        assertFalse(ring("+15550000000")); // parses, but belongs to no region

        store("Switch_International").putBoolean("switch_international", false).commit();
        // Only the private switch is on now, so a real number passes and an empty one is blocked.
        store("Switch_Private").putBoolean("switch_private", true).commit();
        assertFalse(ring(US));
        assertTrue(ring("")); // a withheld number
    }

    @Test
    public void doNotDisturbWindowFiltersByContactsInsideAndOrdinaryRulesOutside() {
        new BlacklistDAO(app).create(new Blacklist(GB));
        // The window switch is on and the window runs from two minutes ago to three minutes ahead,
        // so now falls inside it.
        store("Switch").putBoolean("switch_status", true).commit();
        SharedPreferences filters = PreferenceManager.getDefaultSharedPreferences(app);
        window(-2, 3);

        // Inside the window c_checked blocks contacts only, u_checked blocks unknown numbers only,
        // and both together block both.
        filters.edit().putBoolean("c_checked", true).commit();
        assertTrue(ring(CONTACT));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ring(UNKNOWN));
        filters.edit().putBoolean("c_checked", false).putBoolean("u_checked", true).commit();
        assertFalse(ring(CONTACT));
        assertTrue(ring(UNKNOWN));
        filters.edit().putBoolean("c_checked", true).commit();
        assertTrue(ring(CONTACT));
        // With neither box checked, the blacklist still blocks GB inside the window while an
        // unknown number passes.
        filters.edit().putBoolean("c_checked", false).putBoolean("u_checked", false).commit();
        assertTrue(ring(GB));
        assertFalse(ring(UNKNOWN));

        filters.edit().putBoolean("u_checked", true).commit();
        window(-2, -3); // across midnight, nearly the whole day
        assertTrue(ring(UNKNOWN));
        // Outside the window u_checked has no effect, but the blacklist still applies.
        window(5, 10); // later, so outside it
        assertFalse(ring(UNKNOWN));
        assertTrue(ring(GB));
        // With the switch off, even a window around now lets an unknown number through.
        store("Switch").putBoolean("switch_status", false).commit();
        window(-2, 3);
        assertFalse(ring(UNKNOWN));
    }
}
