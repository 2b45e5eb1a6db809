/*
 * Decides, for each phone-state broadcast, whether an incoming call should be blocked. If so, it
 * logs the number with a timestamp through BlacklistDAO and then silences or ends the call.
 * onReceive first reloads the block list into BlockListActivity.blockList and reads every setting
 * from SharedPreferences, including the ones BlockSettings writes, so changes take effect on the
 * next call. It then works out whether the current time falls inside the do-not-disturb window
 * and, only in the ringing state, applies its rules in a fixed priority order. Calls are ended
 * through the hidden getITelephony method reached by reflection, and any failure is caught and
 * printed.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.grapgame.antivirus.telephony.ITelephony;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallBarring extends BroadcastReceiver {
    /**
     * Recreated on every onReceive and also used to record each blocked call.
     */
    BlacklistDAO blacklistDAO;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String number;
    public String name;

    String countryCode = "";
    String codeIncoming = "";
    SimpleDateFormat simpledateformat;
    public String currentDateandTime;
    public static String time1, time2;
    public static Date d1, d2;

    Calendar calander, calendar1, calendar2, calendar3;

    /**
     * actualTime holds the current time of day placed on the same reference date as the parsed
     * window bounds, so the three values can be compared.
     */
    Date inTime, finTime, checkTime, actualTime;
    long time_diff;
    String stime, etime;
    /**
     * All of these are refreshed from SharedPreferences at the start of every onReceive.
     */
    Boolean donotdisturb_switch, switch_international, switch_private;
    /**
     * value chooses the action for ordinary blocks and index_donotdisturb_silent_reject the action
     * inside the do-not-disturb window; in both, 0 silences and 1 ends the call.
     */
    int value, index_donotdisturb_silent_reject;
    /**
     * Do-not-disturb filters from the default preferences; together they decide which callers the
     * window blocks.
     */
    Boolean check_unknown, check_contacts;

    @Override
    public void onReceive(Context context, Intent intent) {

        blacklistDAO = new BlacklistDAO(context);
        // The static list is replaced on every broadcast, so the membership tests below see the
        // current database contents.
        BlockListActivity.blockList = blacklistDAO.getAllBlacklist();

        check_unknown = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("u_checked", false);
        check_contacts = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("c_checked", false);

        SharedPreferences prefs1 = context.getSharedPreferences("sp_sTime", Context.MODE_PRIVATE);
        // Both window bounds default to 00:00 when they are unset.
        stime = prefs1.getString("sp_stime", "00:00");
        SharedPreferences prefs11 = context.getSharedPreferences("sp_eTime", Context.MODE_PRIVATE);
        etime = prefs11.getString("sp_etime", "00:00");
        SharedPreferences prefs2 = context.getSharedPreferences("Switch", Context.MODE_PRIVATE);
        donotdisturb_switch = prefs2.getBoolean("switch_status", false);
        SharedPreferences prefs3 = context.getSharedPreferences("Switch_International", Context.MODE_PRIVATE);
        switch_international = prefs3.getBoolean("switch_international", false);
        SharedPreferences prefs4 = context.getSharedPreferences("Switch_Private", Context.MODE_PRIVATE);
        switch_private = prefs4.getBoolean("switch_private", false);
        try {
            // Parsing HH:mm alone puts every bound on the same reference date. The current time is
            // formatted to HH:mm and parsed back so it lands on that date too, which also drops
            // the seconds.
            inTime = new SimpleDateFormat("HH:mm").parse(stime);
            calendar1 = Calendar.getInstance();
            calendar1.setTime(inTime);

            Calendar cal = Calendar.getInstance();
            String currentTime = new SimpleDateFormat("HH:mm").format(cal.getTime());
            checkTime = new SimpleDateFormat("HH:mm").parse(currentTime);
            calendar3 = Calendar.getInstance();
            calendar3.setTime(checkTime);

            finTime = new SimpleDateFormat("HH:mm").parse(etime);
            calendar2 = Calendar.getInstance();
            calendar2.setTime(finTime);

            // Do-not-disturb slot passes midnight: move the end to the next day, and the current
            // time too when it is past midnight (before the start)
            if (etime.compareTo(stime) < 0) {
                calendar2.add(Calendar.DATE, 1);
                if (checkTime.before(inTime))
                    calendar3.add(Calendar.DATE, 1);
            }

            actualTime = calendar3.getTime();
        } catch (Exception e) {
        }

        SharedPreferences strVal = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // A default of 0 here means silencing when BlockSettings has never saved a choice.
        value = strVal.getInt("SAVED_RADIO_BUTTON_INDEX", 0);

        SharedPreferences strVal2 = context.getSharedPreferences("MY_SHARED_PREF_SILENT_REJECT", Context.MODE_PRIVATE);
        index_donotdisturb_silent_reject = strVal2.getInt("KEY_SAVED_SILENT_AUTO_INDEX", 0);

        calander = Calendar.getInstance();
        simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Only phone-state broadcasts are handled, although all settings have already been read by
        // this point.
        if (!intent.getAction().equals("android.intent.action.PHONE_STATE")){
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The idle state gives back the ringer mode a block changed; only the ringing state can
        // lead to a block.
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            SharedPreferences ringer = context.getSharedPreferences("Ringer", Context.MODE_PRIVATE);
            if (ringer.contains("ringer_mode")) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(ringer.getInt("ringer_mode", AudioManager.RINGER_MODE_NORMAL));
                ringer.edit().remove("ringer_mode").commit();
            }
        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // ISO region of the current network, compared later with the caller's region for the
            // international rule.
            countryCode = tm.getNetworkCountryIso();

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {

                // Parsing with a null default region needs a number in international form starting
                // with +. On failure the exception is printed and codeIncoming keeps its previous
                // value, which is empty for a new receiver, and an empty value makes the
                // international rule let the call through. A number of no region gives null, kept
                // as empty too.
                String isoCode = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(number, null));
                codeIncoming = isoCode != null ? isoCode : "";

                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, null);
                // This local shadows the countryCode field and is only printed.
                int countryCode = phoneNumber.getCountryCode();
                System.out.println("Country code: " + countryCode);

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
            // Priority inside the window: with both filters set every caller is blocked,
            // contacts-only blocks saved contacts, and unknown-only blocks numbers not in
            // contacts. With neither set, the ordinary rules apply. Blocks from the filters use
            // endCallDonotDisturb, while the ordinary rules use endCall.
            if (donotdisturb_switch) {
                // The call is in the window when start <= now < end, so the end minute itself
                // falls outside it.
                if ((actualTime.after(calendar1.getTime()) || actualTime.compareTo(calendar1.getTime()) == 0) && actualTime.before(calendar2.getTime())) {
                    if (check_unknown && check_contacts) {
                        Calendar c = Calendar.getInstance();
                        currentDateandTime = sdf.format(c.getTime());
                        blacklistDAO.insertData(number, currentDateandTime);
                        endCallDonotDisturb(context);
                    } else if (check_contacts) {
                        if (contactExists(context, number)) {
                            Calendar c = Calendar.getInstance();
                            currentDateandTime = sdf.format(c.getTime());
                            blacklistDAO.insertData(number, currentDateandTime);
                            endCallDonotDisturb(context);
                        }
                    } else if (check_unknown) {
                        if (contactExists(context, number)) {

                        } else {
                            Calendar c = Calendar.getInstance();
                            currentDateandTime = sdf.format(c.getTime());
                            blacklistDAO.insertData(number, currentDateandTime);
                            endCallDonotDisturb(context);
                        }
                    } else{
                        // The membership test builds a new Blacklist from the raw incoming number,
                        // so a match depends on Blacklist's equality and on the stored and
                        // incoming numbers having the same format.
                        if (BlockListActivity.blockList.contains(new Blacklist(number))) {
                            Calendar c = Calendar.getInstance();
                            currentDateandTime = sdf.format(c.getTime());
                            blacklistDAO.insertData(number, currentDateandTime);
                            endCall(context);
                        } else if (switch_international) {
                            // Blocks only when both regions are known and differ, compared
                            // case-insensitively. For example, network us with caller region GB
                            // blocks, while an empty region on either side lets the call through.
                            if (countryCode.equalsIgnoreCase(codeIncoming) || countryCode.equals("") || codeIncoming.equals("")) {

                            } else {
                                Calendar c = Calendar.getInstance();
                                currentDateandTime = sdf.format(c.getTime());
                                blacklistDAO.insertData(number, currentDateandTime);
                                endCall(context);
                            }

                        } else if (switch_private && TextUtils.isEmpty(number)) {
                            Calendar c = Calendar.getInstance();
                            currentDateandTime = sdf.format(c.getTime());
                            blacklistDAO.insertData(number, currentDateandTime);
                            endCall(context);
                        }
                    }
                }
                else{
                    if (BlockListActivity.blockList.contains(new Blacklist(number))) {
                        Calendar c = Calendar.getInstance();
                        currentDateandTime = sdf.format(c.getTime());
                        blacklistDAO.insertData(number, currentDateandTime);
                        endCall(context);
                    } else if (switch_international) {
                        if (countryCode.equalsIgnoreCase(codeIncoming) || countryCode.equals("") || codeIncoming.equals("")) {

                        } else {
                            Calendar c = Calendar.getInstance();
                            currentDateandTime = sdf.format(c.getTime());
                            blacklistDAO.insertData(number, currentDateandTime);
                            endCall(context);
                        }

                    } else if (switch_private && TextUtils.isEmpty(number)) {
                        Calendar c = Calendar.getInstance();
                        currentDateandTime = sdf.format(c.getTime());
                        blacklistDAO.insertData(number, currentDateandTime);
                        endCall(context);
                    }
                }
            } else {
                // With do-not-disturb off, only the ordinary rules apply: block list first, then
                // international, then private (a withheld number).
                if (BlockListActivity.blockList.contains(new Blacklist(number))) {
                    Calendar c = Calendar.getInstance();
                    currentDateandTime = sdf.format(c.getTime());
                    blacklistDAO.insertData(number, currentDateandTime);
                    endCall(context);
                } else if (switch_international) {
                    if (countryCode.equalsIgnoreCase(codeIncoming) || countryCode.equals("") || codeIncoming.equals("")) {

                    } else {
                        Calendar c = Calendar.getInstance();
                        currentDateandTime = sdf.format(c.getTime());
                        blacklistDAO.insertData(number, currentDateandTime);
                        endCall(context);
                    }

                } else if (switch_private && TextUtils.isEmpty(number)) {
                    Calendar c = Calendar.getInstance();
                    currentDateandTime = sdf.format(c.getTime());
                    blacklistDAO.insertData(number, currentDateandTime);
                    endCall(context);
                }
            }
        }
    }

    /**
     * Ends the call by reflection: it calls the hidden getITelephony on TelephonyManager's runtime
     * class and then calls endCall through the ITelephony interface. Any failure shows a short
     * toast.
     */
    private void disconnectPhoneItelephony(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(telephony);
            telephonyService.endCall();
        } catch (Exception e) {
            Toast.makeText(context, "Error to call end", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }

    }

    /**
     * Acts on value: 0 switches the ringer to silent, 1 ends the call, and any other value does
     * nothing. The previous ringer mode is kept and given back when the call goes idle.
     */
    public void endCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (value == 0) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                saveRingerMode(context, am);
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (value == 1) {
                Class classTelephonyManager = Class.forName(telephonyManager.getClass().getName());
                Method methodGetITelephony = classTelephonyManager.getDeclaredMethod("getITelephony");
                methodGetITelephony.setAccessible(true);
                Object objectITelephony = methodGetITelephony.invoke(telephonyManager);
                // endCall is looked up on the returned object's runtime class and made accessible
                // before it is invoked.
                Class classITelephony = Class.forName(objectITelephony.getClass().getName());
                Method methodEndCall = classITelephony.getDeclaredMethod("endCall");
                methodEndCall.setAccessible(true);
                methodEndCall.invoke(objectITelephony);
            }
        } catch (Exception ex) {
            // Reflection and permission errors are only printed here.
            ex.printStackTrace();
        }
    }

    /**
     * Works like endCall but is driven by index_donotdisturb_silent_reject, and for index 1 it
     * sets the ringer back to normal before ending the call; the user's mode returns at idle.
     */
    public void endCallDonotDisturb(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (index_donotdisturb_silent_reject == 0) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                saveRingerMode(context, am);
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (index_donotdisturb_silent_reject == 1) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                saveRingerMode(context, am);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                Class classTelephonyManager = Class.forName(telephonyManager.getClass().getName());
                Method methodGetITelephony = classTelephonyManager.getDeclaredMethod("getITelephony");
                methodGetITelephony.setAccessible(true);
                Object objectITelephony = methodGetITelephony.invoke(telephonyManager);
                Class classITelephony = Class.forName(objectITelephony.getClass().getName());
                Method methodEndCall = classITelephony.getDeclaredMethod("endCall");
                methodEndCall.setAccessible(true);
                methodEndCall.invoke(objectITelephony);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the user's ringer mode, once per call, for the idle state to give back.
     */
    private void saveRingerMode(Context context, AudioManager am) {
        SharedPreferences ringer = context.getSharedPreferences("Ringer", Context.MODE_PRIVATE);
        if (!ringer.contains("ringer_mode"))
            ringer.edit().putInt("ringer_mode", am.getRingerMode()).commit();
    }

    /**
     * Looks the number up through the PhoneLookup filter URI and returns true when at least one
     * contact row comes back.
     */
    public boolean contactExists(Context context, String number) {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;

            }
        } finally {
            // The cursor is closed on every path, including the early return of true.
            if (cur != null)
                cur.close();
        }
        return false;
    }

}
