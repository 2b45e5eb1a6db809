/*
 * Wraps a single DatabaseHelper. create adds a number to TABLE_BLACKLIST, insertData adds a number
 * and time to TABLE_BLOCKLIST, and getAllBlacklist reads back every stored number. The database is
 * opened on demand through getWritableDatabase or getReadableDatabase in each call.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.example.grapgame.antivirus.callBlocker.DataBase.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the block list and the blocked-call history through DatabaseHelper.
 */
public class BlacklistDAO {
    private final DatabaseHelper databaseHelper;

    public BlacklistDAO(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void create(Blacklist blacklist) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_PH_NO, blacklist.phoneNumber);
        // Nothing here checks for duplicates, so the same number is inserted again unless the
        // table itself forbids it.
        databaseHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_BLACKLIST, null, values);
    }

    public List<Blacklist> getAllBlacklist() {
        List<Blacklist> blacklist = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws. Index 0 is COL_PH_NO, the
        // only column in the projection.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(DatabaseHelper.TABLE_BLACKLIST,
                new String[]{DatabaseHelper.COL_PH_NO}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                blacklist.add(new Blacklist(cursor.getString(0)));
            }
        }
        return blacklist;
    }

    /**
     * dateTime is stored exactly as the caller formats it; nothing here parses or checks it.
     */
    public void insertData(String number, String dateTime) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_PH_NO_B, number);
        values.put(DatabaseHelper.COL_DATETIME_NO_B, dateTime);
        databaseHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_BLOCKLIST, null, values);
    }
}
