/*
 * Creates and versions a SQLite database with two tables, one for purchase records and one for
 * queued events, whose names come from DbContract. The constructor opens the database for writing,
 * runs onCreate and closes it, so the file and both tables exist as soon as a helper is built. An
 * upgrade drops both tables and recreates them empty.
 */
package com.sylavik.games.sdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "Ujoygames.db";
    /**
     * Raising this value makes onUpgrade drop both tables, discarding every stored purchase and
     * event.
     */
    public static final int DB_VERSION = 1;

    private final String dropPurchaseSql = "DROP TABLE IF EXISTS "
            + DbContract.DataColumns.TABLE_PURCHASE;
    private final String dropEventSql = "DROP TABLE IF EXISTS "
            + DbContract.DataColumns.TABLE_EVENT;

    public DatabaseHelper(
            @Nullable Context context) {
        super(context,
                DB_NAME, null, DB_VERSION);
        SQLiteDatabase db = getWritableDatabase();
        // Safe to run again because both statements use "if not exists"; for a new file,
        // SQLiteOpenHelper has already called onCreate.
        onCreate(db);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists "
                + DbContract.DataColumns.TABLE_PURCHASE
                + "(_id integer primary key autoincrement,"
                + DbContract.DataColumns.COLUMN_GP_PURCHASE_DATA + " String,"
                + DbContract.DataColumns.COLUMN_GP_DATA_SIGNATURE + " String,"
                + DbContract.DataColumns.COLUMN_OS_PURCHASE_ID + " String,"
                + DbContract.DataColumns.COLUMN_OPEN_ID + " String,"
                + DbContract.DataColumns.COLUMN_MODE + " INTEGER,"
                + DbContract.DataColumns.COLUMN_ORDER_ID + " String)");

        db.execSQL("create table if not exists " + DbContract.DataColumns.TABLE_EVENT
                + "(_id integer primary key autoincrement," + DbContract.DataColumns.COLUMN_BODY
                + " String," + DbContract.DataColumns.COLUMN_TYPE + " String,"
                + DbContract.DataColumns.COLUMN_EVENT_TIME + " String)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the versions differ, so this check always
        // passes when it is reached.
        if (newVersion != old) {
            sqLiteDatabase.execSQL(dropPurchaseSql);
            sqLiteDatabase.execSQL(dropEventSql);
            onCreate(sqLiteDatabase);
        }
    }

}
