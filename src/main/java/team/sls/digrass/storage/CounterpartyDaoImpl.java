/*
 * Runs the counterparties table's SQL for CounterpartyDao. Writes run inside a Room transaction.
 * insert goes through CounterpartyInsertionAdapter and returns a row id, while
 * deleteCounterpartiesByWallet borrows the shared DeleteCounterpartiesByWalletQuery statement,
 * binds it, executes it and hands it back. Reads acquire a pooled RoomSQLiteQuery and bind the
 * LIKE arguments. They copy each cursor row's four columns into a CounterpartyEntity and close the
 * cursor and release the query in finally. All of these share the one RoomDatabase passed to the
 * constructor.
 */
package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CounterpartyDaoImpl implements CounterpartyDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Builds INSERT OR REPLACE statements, so inserting a row that clashes with a unique key
   * replaces the old row.
   */
  private final androidx.room.EntityInsertionAdapter<CounterpartyEntity> __insertionAdapterOfCounterpartyEntity;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByWalletAndAddress;

  /**
   * Its SQL compares walletAddress with =, so the delete needs the exact stored text, while the
   * reads in this class use LIKE.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByWallet;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CounterpartyDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCounterpartyEntity = new CounterpartyInsertionAdapter(this, __db);
    this.__preparedStmtOfDeleteByWalletAndAddress = new DeleteCounterpartyByAddressQuery(this, __db);
    this.__preparedStmtOfDeleteByWallet = new DeleteCounterpartiesByWalletQuery(this, __db);
    this.__preparedStmtOfDeleteAll = new DeleteAllCounterpartiesQuery(this, __db);
  }

  /**
   * Returns the long produced by the adapter's insertAndReturnId(). endTransaction() in finally runs even if the insert throws,
   * and setTransactionSuccessful() is then skipped.
   */
  @Override
  public long insert(CounterpartyEntity counterpartyEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the rowid SQLite reports for this insert. The value is returned
      // only if the insert did not throw, after the transaction is marked successful.
      final long _result = __insertionAdapterOfCounterpartyEntity.insertAndReturnId(counterpartyEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CounterpartyEntity findCounterparty(String walletAddress, String counterpartyAddress) {
    // Both arguments are LIKE patterns, matched without regard to ASCII case, and a % or _ inside
    // an address acts as a wildcard. A null argument binds NULL and finds nothing.
    final String _sql = "select * from counterparties where walletAddress like ? and counterpartyAddress like ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    if (walletAddress == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, walletAddress);
    }
    if (counterpartyAddress == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, counterpartyAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if the result lacks any of these four columns; the
      // finally block still closes the cursor.
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
      final int _cursorIndexOfCounterpartyAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "counterpartyAddress");
      final int _cursorIndexOfCounterpartyPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "counterpartyPhone");
      final int _cursorIndexOfCounterpartyAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "counterpartyAccount");
      final CounterpartyEntity _result;
      // Reads only the first matching row and returns null when none match.
      if (_cursor.moveToFirst()) {
        _result = new CounterpartyEntity();
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _result.walletAddress = null;
        } else {
          _result.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
        }
        if (_cursor.isNull(_cursorIndexOfCounterpartyAddress)) {
          _result.counterpartyAddress = null;
        } else {
          _result.counterpartyAddress = _cursor.getString(_cursorIndexOfCounterpartyAddress);
        }
        if (_cursor.isNull(_cursorIndexOfCounterpartyPhone)) {
          _result.counterpartyPhone = null;
        } else {
          _result.counterpartyPhone = _cursor.getString(_cursorIndexOfCounterpartyPhone);
        }
        if (_cursor.isNull(_cursorIndexOfCounterpartyAccount)) {
          _result.counterpartyAccount = null;
        } else {
          // counterpartyAccount is stored as a blob; CounterpartyEntity.toProto turns these bytes
          // back into an AccountInfo.
          _result.counterpartyAccount = _cursor.getBlob(_cursorIndexOfCounterpartyAccount);
        }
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
   * Binds walletAddress as the single parameter of the = comparison. A null deletes nothing,
   * because NULL = NULL is not true in SQL. The statement is released only after endTransaction,
   * so it is free for reuse once this call ends.
   */
  @Override
  public void deleteCounterpartiesByWallet(String walletAddress) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByWallet.acquire();
    if (walletAddress == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, walletAddress);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByWallet.release(_stmt);
    }
  }

  @Override
  public List<CounterpartyEntity> findCounterpartiesByWallet(String walletAddress) {
    // Same LIKE matching as findCounterparty, but on walletAddress alone.
    final String _sql = "select * from counterparties where walletAddress like ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    if (walletAddress == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, walletAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
      final int _cursorIndexOfCounterpartyAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "counterpartyAddress");
      final int _cursorIndexOfCounterpartyPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "counterpartyPhone");
      final int _cursorIndexOfCounterpartyAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "counterpartyAccount");
      // Sized to the cursor's row count; no matching rows gives an empty list, never null.
      final List<CounterpartyEntity> _result = new ArrayList<CounterpartyEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CounterpartyEntity _item;
        _item = new CounterpartyEntity();
        // Each row becomes a fresh entity. A NULL column stays null here instead of taking the
        // entity's empty-string default.
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _item.walletAddress = null;
        } else {
          _item.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
        }
        if (_cursor.isNull(_cursorIndexOfCounterpartyAddress)) {
          _item.counterpartyAddress = null;
        } else {
          _item.counterpartyAddress = _cursor.getString(_cursorIndexOfCounterpartyAddress);
        }
        if (_cursor.isNull(_cursorIndexOfCounterpartyPhone)) {
          _item.counterpartyPhone = null;
        } else {
          _item.counterpartyPhone = _cursor.getString(_cursorIndexOfCounterpartyPhone);
        }
        if (_cursor.isNull(_cursorIndexOfCounterpartyAccount)) {
          _item.counterpartyAccount = null;
        } else {
          _item.counterpartyAccount = _cursor.getBlob(_cursorIndexOfCounterpartyAccount);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty, so Room registers no type converters for CounterpartyDao.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
