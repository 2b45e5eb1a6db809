/*
 * Serves fixed rows for the contacts and call log authorities, so the call blocker's queries get
 * known answers under Robolectric. register creates one provider per authority. query picks its
 * rows from the URI's authority and path and ignores projection, selection and sort order. Each
 * write method changes nothing.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider (phone rows and PhoneLookup filter queries) and call log provider,
 * which the host lacks.
 */
public class DeviceDataProvider extends ContentProvider {
    /**
     * Name and number pairs; CallBarringTest and the screen tests depend on this order and on
     * these numbers.
     */
    static final String[][] CONTACTS = {{"Alice", "+15550101"}, {"alan", "+15550102"}, {"Bob", "+15550103"}};
    /** number, type (1 incoming, 2 outgoing, 3 missed), date, cached name; newest first. */
    static final Object[][] CALLS = {{"+15550101", 1, 3000L, "Alice"}, {"+15550199", 2, 2000L, ""}, {"+15550103", 3, 1000L, "Bob"}};

    static void register() {
        // A separate provider is created for each authority, so a resolver query on either one
        // reaches this class.
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(DeviceDataProvider.class).create(info);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                    CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME});
            for (Object[] call : CALLS) {
                // Duration is a fixed 30 for every call, and the cached name goes last.
                calls.addRow(new Object[]{call[0], call[1], call[2], 30, call[3]});
            }
            return calls;
        }
        // For a PhoneLookup filter URI, the number to find is the last path segment; any other
        // contacts URI lists every contact.
        boolean lookup = "phone_lookup".equals(uri.getPathSegments().get(0));
        // display_name and data1 are the column names ContactsContract uses for the display name
        // and the phone number.
        MatrixCursor contacts = new MatrixCursor(new String[]{"display_name", "data1"});
        for (String[] contact : CONTACTS) {
            if (!lookup || contact[1].equals(uri.getLastPathSegment())) {
                contacts.addRow(contact);
            }
        }
        return contacts;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
