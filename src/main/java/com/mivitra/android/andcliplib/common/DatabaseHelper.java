/*
 * Opens the app's SQLite database and creates its history, registration and folder tables the
 * first time it is used. Every table gets timestamp columns for creation and update that default
 * to local time.
 */
package com.mivitra.android.andcliplib.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "andclip.db";
    /**
     * onUpgrade does nothing, so raising this number alone changes no tables.
     */
    private static final int DATABASE_VERSION = 1;

    // 日付は端末のローカル時刻 'yyyy-MM-dd HH:mm:ss'
    private static final String DATES =
            "create_date TEXT DEFAULT (datetime('now', 'localtime')), "
            + "update_date TEXT DEFAULT (datetime('now', 'localtime'))";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Inserts that leave out create_date or update_date get the DATES defaults. Every table
        // has an autoincrement id, so ids are never reused after deletion.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "disp INTEGER, value TEXT, hash TEXT, " + DATES + ");");
        db.execSQL("CREATE TABLE registration (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "parent INTEGER, disp INTEGER, value TEXT, bin BLOB, tag TEXT, " + DATES + ");");
        db.execSQL("CREATE TABLE folder (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "parent INTEGER, disp INTEGER, value TEXT, hash TEXT, tag TEXT, passwd TEXT, " + DATES + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
