/*
 * Wraps the app's ContentResolver and the provider's database helper so callers can query, update
 * and delete, with any exception logged instead of thrown. The resolver is taken from
 * ZSurveyDelegate when each enum constant is built, so ZSurveyDelegate must be ready before this
 * enum is first touched. executeQuery skips the resolver and reads ZSurveyProvider.dbHelper
 * directly, which is set only after the provider's onCreate has run.
 */
package com.zoho.survey.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.util.common.LoggerUtil;

public enum CursorUtility {
    INSTANCE,
    CursorUtility;

    private ContentResolver resolver = null;

    /**
     * Runs once per enum constant, when the enum class is initialized.
     */
    CursorUtility() {
        resolver = ZSurveyDelegate.getInstance().getContentResolver();
    }

    /**
     * Returns the resolver's cursor moved to its first row, or null if the query threw or the
     * resolver gave none; an empty result still comes back as a non-null cursor.
     */
    public Cursor getCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
            if (cursor != null) {
                cursor.moveToFirst();
                // Ties the cursor to this uri so notifyChange calls on it reach the cursor's
                // observers.
                cursor.setNotificationUri(resolver, uri);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return cursor;
    }

    public Cursor executeQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = ZSurveyProvider.dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return cursor;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Starts at -1 so a thrown exception can be told apart from an update that matched zero
        // rows.
        int count = -1;
        try {
            count = resolver.update(uri, contentValues, selection, selectionArgs);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return count;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Starts at 0, so a failed delete reads the same as one that matched nothing.
        int count = 0;
        try {
            count = resolver.delete(uri, selection, selectionArgs);
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return count;
    }

}
