/*
 * Creates and opens the SQLite file ZSurvey.db, holding a single orgusers table that
 * ZSurveyProvider and CursorUtility read and write. Opening a database stamped with a lower
 * version makes onUpgrade drop the table and recreate it empty, so rows are discarded, not
 * migrated. Each writable connection turns on foreign-key enforcement when opened.
 */
package com.zoho.survey.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ZSurvey.db";
    /**
     * Raising this runs onUpgrade on existing installs, which wipes the orgusers table.
     */
    private static final int DB_VERSION = 1;
    private Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.w(context.getResources().getString(R.string.app_name), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Dropping first lets onCreate's CREATE TABLE run without hitting an existing table.
            dropTables(db);
            SharedPreferences pfs = context.getSharedPreferences("ZSurveyPrefs", Context.MODE_PRIVATE);
            pfs.edit().commit();
            onCreate(db);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    private void createTables(SQLiteDatabase db) {
        try {
            // UNIQUE (zuid) ON CONFLICT REPLACE turns a second insert for a known zuid into a
            // replace: inserting zuid 5 twice leaves one row, with the second row's values and a
            // new _id.
            db.execSQL("CREATE TABLE orgusers ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "zuid INTEGER NOT NULL,"
                    + "display_name TEXT NOT NULL,"
                    + "email TEXT,"
                    + "scopeid TEXT,"
                    + "UNIQUE (zuid) ON CONFLICT REPLACE)");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    private void dropTables(SQLiteDatabase db) {
        try {
            // IF EXISTS lets the upgrade run even when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS orgusers");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
