/*
 * Keeps a local SQLite database with two tables: one of phone numbers chosen for blocking and one
 * of blocked-call history, where each row holds a number and a date-time string. SQLiteOpenHelper
 * creates both tables the first time the database is opened. When the version number rises, it
 * drops and recreates them, so every stored row is lost. getCount reads only the blacklist table.
 * getBlockedHistry, delete and deleteAll work only on the history table.
 */
package com.example.grapgame.antivirus.callBlocker.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name of the database inside the app's private storage. Changing it starts a new, empty
     * database.
     */
    private static final String DATABASE_NAME = "call_blocker.db";

    //blacklist
    public static final String TABLE_BLACKLIST =  "blacklist";
    private static final String TABLE_CREATE =
            "create table " + TABLE_BLACKLIST + "( id  integer primary key autoincrement, phone_number  text not null);";
    private static final String DROP_TABLE_BLACKLIST = "DROP TABLE IF EXISTS " + TABLE_BLACKLIST;

    //blocklist
    public static final String TABLE_BLOCKLIST = "blockcallerlist";
    private static final String BLOCKED_CALLER_TABLE_CREATE = "create table " + TABLE_BLOCKLIST + "( id  integer primary key autoincrement," +
            "blocked_caller_number  text not null,blocked_caller_datetime " + "text not null);";
    private static final String DROP_TABLE_BLOCKLIST = "DROP TABLE IF EXISTS " + TABLE_BLOCKLIST;


    /**
     * Raising this value makes onUpgrade run on the next open, and onUpgrade discards both tables.
     */
    private static final int DATABASE_VERSION = 1;

    //columns
    public static final String COL_PH_NO = "phone_number";
    public static final String COL_PH_NO_B = "blocked_caller_number";
    public static final String COL_DATETIME_NO_B = "blocked_caller_datetime";
    public static final String COL_NAME_NO_B = "blocked_caller_name";



    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
        db.execSQL(BLOCKED_CALLER_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Both tables are dropped before onCreate runs. Without the drops, the plain "create
        // table" statements would fail because the tables already exist.
        db.execSQL(DROP_TABLE_BLACKLIST);
        db.execSQL(DROP_TABLE_BLOCKLIST);
        onCreate(db);
    }

    /**
     * Counts rows by loading the whole blacklist table, then closes the cursor.
     */
    public int getCount(){
        String query = "select * from " + TABLE_BLACKLIST;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns an open cursor over every history row. The caller owns the cursor and must close it.
     */
    public Cursor getBlockedHistry(){
        String query = "select * from " + TABLE_BLOCKLIST;
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(query, null);
    }
    /**
     * Removes the history row whose id matches. The id is an int joined into the SQL, so only a
     * number can end up in the WHERE clause. An id with no matching row deletes nothing.
     */
    public void delete(int id){
        SQLiteDatabase sqlDB = this.getReadableDatabase();
        sqlDB.execSQL("DELETE FROM " + TABLE_BLOCKLIST +  " WHERE id="  + id);
    }
    public void deleteAll(){
        SQLiteDatabase sqlDatabase = this.getReadableDatabase();
        // A null WHERE clause removes every row of the history table. The blacklist table is left
        // untouched.
        sqlDatabase.delete(TABLE_BLOCKLIST,null,null);
    }


}
