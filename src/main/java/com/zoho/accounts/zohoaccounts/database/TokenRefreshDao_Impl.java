/*
 * Stores token refresh records in the TokenRefreshInfo table through Room, looked up by the ZUID
 * and tokenRefreshReason pair. Writes go through one insert-or-replace adapter and three shared
 * statements; each runs in its own transaction and its statement is released afterwards. The
 * single read maps at most one row into a TokenRefreshInfo through its three-argument constructor.
 */
package com.zoho.accounts.zohoaccounts.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.zohoaccounts.TokenRefreshInfo;

import java.util.Collections;
import java.util.List;

public final class TokenRefreshDao_Impl implements TokenRefreshDao {
  private final RoomDatabase __db;

  /**
   * With OR REPLACE, a row clashing on a unique or primary-key constraint is replaced instead of
   * failing the insert, so the same call both creates and overwrites a record.
   */
  private final EntityInsertionAdapter<TokenRefreshInfo> __insertionAdapterOfTokenRefreshInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTokenRefreshInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTokenRefreshTime;

  public TokenRefreshDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTokenRefreshInfo = new EntityInsertionAdapter<TokenRefreshInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TokenRefreshInfo` (`ZUID`,`tokenRefreshReason`,`lastTokenRefreshTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenRefreshInfo value) {
        // Values are read through getters; the reason goes in slot 2, and the time, a primitive
        // long, is always bound in slot 3.
        if (value.getZuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getZuid());
        }
        if (value.getTokenRefreshReason() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTokenRefreshReason());
        }
        stmt.bindLong(3, value.getLastTokenRefreshTime());
      }
    };
    this.__preparedStmtOfDeleteTokenRefreshInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TokenRefreshInfo WHERE ZUID = ? AND tokenRefreshReason = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TokenRefreshInfo WHERE ZUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTokenRefreshTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows matching both ZUID and reason change. If none exist nothing is inserted, so
        // the record must first be created with insertOrUpdate.
        final String _query = "UPDATE TokenRefreshInfo SET lastTokenRefreshTime=? Where ZUID =? AND tokenRefreshReason=?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final TokenRefreshInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Commits only if setTransactionSuccessful runs; if the insert throws, endTransaction rolls
      // it back.
      __insertionAdapterOfTokenRefreshInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTokenRefreshInfo(final String zuid, final String tokenRefreshReason) {
    __db.assertNotSuspendingTransaction();
    // A null zuid or reason binds SQL NULL, which equals nothing, so no row is deleted in that
    // case.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTokenRefreshInfo.acquire();
    int _argIndex = 1;
    if (zuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zuid);
    }
    _argIndex = 2;
    if (tokenRefreshReason == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tokenRefreshReason);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTokenRefreshInfo.release(_stmt);
    }
  }

  @Override
  public void deleteAllForUser(final String zuid) {
    __db.assertNotSuspendingTransaction();
    // Removes the records for every reason of this user, unlike deleteTokenRefreshInfo, which
    // needs both keys.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    if (zuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  @Override
  public void updateLastTokenRefreshTime(final String zuid, final String tokenRefreshReason,
      final long refreshTokenTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTokenRefreshTime.acquire();
    int _argIndex = 1;
    // The time is bound first because its placeholder comes first, in the SET clause, ahead of the
    // WHERE keys in slots 2 and 3.
    _stmt.bindLong(_argIndex, refreshTokenTime);
    _argIndex = 2;
    if (zuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zuid);
    }
    _argIndex = 3;
    if (tokenRefreshReason == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tokenRefreshReason);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, inside finally, so the statement is returned even
      // when the update throws.
      __preparedStmtOfUpdateLastTokenRefreshTime.release(_stmt);
    }
  }

  @Override
  public TokenRefreshInfo getTokenRefreshInfo(final String zuid, final String tokenRefreshReason) {
    final String _sql = "SELECT * FROM TokenRefreshInfo WHERE ZUID = ? AND tokenRefreshReason = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (zuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zuid);
    }
    _argIndex = 2;
    if (tokenRefreshReason == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tokenRefreshReason);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfZuid = CursorUtil.getColumnIndexOrThrow(_cursor, "ZUID");
      final int _cursorIndexOfTokenRefreshReason = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenRefreshReason");
      final int _cursorIndexOfLastTokenRefreshTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTokenRefreshTime");
      final TokenRefreshInfo _result;
      // Only the first matching row is read, and no match gives null; a null argument also gives
      // null, because comparing with NULL matches no row.
      if(_cursor.moveToFirst()) {
        final String _tmpZuid;
        if (_cursor.isNull(_cursorIndexOfZuid)) {
          _tmpZuid = null;
        } else {
          _tmpZuid = _cursor.getString(_cursorIndexOfZuid);
        }
        final String _tmpTokenRefreshReason;
        if (_cursor.isNull(_cursorIndexOfTokenRefreshReason)) {
          _tmpTokenRefreshReason = null;
        } else {
          _tmpTokenRefreshReason = _cursor.getString(_cursorIndexOfTokenRefreshReason);
        }
        final long _tmpLastTokenRefreshTime;
        _tmpLastTokenRefreshTime = _cursor.getLong(_cursorIndexOfLastTokenRefreshTime);
        // Built through the constructor with all three values at once, whereas TokenTable rows are
        // filled field by field.
        _result = new TokenRefreshInfo(_tmpZuid,_tmpTokenRefreshReason,_tmpLastTokenRefreshTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because the columns map to two Strings and a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
