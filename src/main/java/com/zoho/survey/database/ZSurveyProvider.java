/*
 * Content provider serving the orgusers table at DBContract.ORGUSERS_URI. Each operation maps the
 * URI to a table name through sUriMatcher, runs the matching SQLiteDatabase call on the static
 * dbHelper made in onCreate, and, for writes, notifies the resolver so cursors registered on the
 * URI can refresh. Errors are logged and turned into neutral results: null from query, insert and
 * getType, 0 from update and delete. Only the bare table path is registered, so a URI with a row
 * id appended matches nothing.
 */
package com.zoho.survey.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zoho.survey.util.common.LoggerUtil;

public class ZSurveyProvider extends ContentProvider {

    private static final int ORGUSERS = 1;
    /**
     * Public and static so CursorUtility.executeQuery can use the same helper; null until onCreate
     * runs.
     */
    public static DBHelper dbHelper;
    private static UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(DBContract.AUTHORITY,
                DBContract.Table.ORGUSERS_TABLE, ORGUSERS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            // For an unknown URI getTableName logs and returns null instead of throwing, and this
            // method carries on with that null name.
            String table = getTableName(uri);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null selection deletes every row; the return value is the number of rows removed.
            count = db.delete(table, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return count;
    }

    private String getTableName(Uri uri) {
        String table = null;
        try {
            // The exception thrown for an unmatched URI is caught by this method's own catch, so
            // callers only ever see null.
            switch (sUriMatcher.match(uri)) {
                case ORGUSERS:
                    table = DBContract.Table.ORGUSERS_TABLE;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI" + uri);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return table;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        try {
            // As in getTableName, an unmatched URI ends as a logged exception and a null type.
            switch (sUriMatcher.match(uri)) {
                case ORGUSERS:
                    type = DBContract.CONTENT_TYPE;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI" + uri);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = null;
        try {
            long rowId = 0;
            ContentValues v;
            // Copies the caller's values so they are not altered, and turns null into an empty
            // set.
            if (values != null) {
                v = new ContentValues(values);
            } else {
                v = new ContentValues();
            }
            String table = getTableName(uri);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure; a row
            // missing display_name violates NOT NULL and takes this path.
            rowId = db.insert(table, null, v);
            // A zuid conflict still yields a positive id because ON CONFLICT REPLACE inserts a
            // fresh row.
            if (rowId > 0) {
                Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(rowUri, null);
                return rowUri;
            } else {
                // Caught just below, so a failed insert reaches the caller as null.
                throw new SQLException("Failed to insert row into" + uri);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return row;
    }

    @Override
    public boolean onCreate() {
        try {
            dbHelper = new DBHelper(getContext());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        // Reports success even when the helper could not be built; later calls then fail inside
        // their own catch blocks.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            String table = getTableName(uri);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // No grouping or having clause is passed; a null projection returns every column.
            cursor = db.query(table, projection, selection, selectionArgs, null, null, orderBy);
            // Registers the cursor for the notifyChange calls made by insert, update and delete on
            // this uri.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            String table = getTableName(uri);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            count = db.update(table, values, selection, selectionArgs);
            // Notifies even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return count;
    }
}
