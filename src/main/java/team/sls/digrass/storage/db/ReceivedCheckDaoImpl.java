/*
 * Runs the received_checks operations against a RoomDatabase. The lookup reads a cursor into
 * ReceivedCheck objects, while insert, update, list delete and wallet delete use adapters and
 * shared statements built once in the constructor. Each write asserts it is not inside a
 * suspending transaction and then begins its own transaction. It commits only after the statement
 * returns and ends the transaction in finally, so a throw rolls back. Pooled queries and shared
 * statements are released in finally for reuse.
 */
package team.sls.digrass.storage.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReceivedCheckDaoImpl implements ReceivedCheckDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ReceivedCheck> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ReceivedCheck> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<ReceivedCheck> updateAdapter;

  private final SharedSQLiteStatement deleteByWalletStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public ReceivedCheckDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new ReceivedCheckInsertionAdapter(this, database);
    this.deletionAdapter = new ReceivedCheckDeletionAdapter(this, database);
    this.updateAdapter = new ReceivedCheckUpdateAdapter(this, database);
    this.deleteByWalletStatement = new ReceivedCheckDeleteByWalletStatement(this, database);
    this.deleteAllStatement = new ReceivedCheckDeleteAllStatement(this, database);
  }

  /**
   * Returns an empty list, since every column is a String, long or byte array and needs no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<ReceivedCheck> findByWalletAddress(String walletAddress) {
    // The query comes from Room's pool and must be released exactly once, which the finally block
    // does.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from received_checks where walletAddress like ?", 1);
    // A null address binds SQL NULL, and LIKE NULL matches no row, so the result is then an empty
    // list.
    if (walletAddress == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, walletAddress);
    }
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; a missing column throws here rather
      // than on each row.
      int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
      int _cursorIndexOfCheckBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBookId");
      int _cursorIndexOfCheckNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "checkNumber");
      int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      int _cursorIndexOfDCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "dCheck");
      int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      // The list is sized to the row count; with no match the method returns an empty list, never
      // null.
      final List<ReceivedCheck> _result = new ArrayList<ReceivedCheck>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReceivedCheck _item;
        _item = new ReceivedCheck();
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _item.walletAddress = null;
        } else {
          _item.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
        }
        if (_cursor.isNull(_cursorIndexOfCheckBookId)) {
          _item.checkBookId = null;
        } else {
          _item.checkBookId = _cursor.getString(_cursorIndexOfCheckBookId);
        }
        _item.checkNumber = _cursor.getLong(_cursorIndexOfCheckNumber);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfDCheck)) {
          _item.dCheck = null;
        } else {
          _item.dCheck = _cursor.getBlob(_cursorIndexOfDCheck);
        }
        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<ReceivedCheck> checks) {
    database.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so a throw on any row discards every row of it; rows
    // that IGNORE skips do not throw.
    database.beginTransaction();
    try {
      insertionAdapter.insert(checks);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(ReceivedCheck check) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The adapter finds the row by walletAddress, checkBookId and checkNumber; if no row
      // matches, nothing changes and no error is raised.
      updateAdapter.handle(check);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<ReceivedCheck> checks) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Deletes each listed check by its key, all in one transaction; an entry whose key matches
      // no row is skipped, and the adapter's count is dropped.
      deletionAdapter.handleMultiple(checks);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByWalletAddress(String walletAddress) {
    database.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and is released in finally, even
    // if the delete throws.
    SupportSQLiteStatement _stmt = deleteByWalletStatement.acquire();
    if (walletAddress == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, walletAddress);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByWalletStatement.release(_stmt);
    }
  }
}
