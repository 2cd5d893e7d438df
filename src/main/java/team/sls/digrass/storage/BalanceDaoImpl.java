/*
 * Reads and writes Balance rows through Room using shared statements and adapters that are built
 * once in the constructor. Inserts and deletes run inside a transaction that is committed only
 * when the statement finishes. getBalance maps the first matching row of the balances table back
 * into a Balance by column name. Each method first asserts that it is not called from a suspending
 * transaction, because all of them block.
 */
package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class BalanceDaoImpl implements BalanceDao {
  private final androidx.room.RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<Balance> insertionAdapter;

  private final androidx.room.SharedSQLiteStatement deleteByAddressStatement;

  private final androidx.room.SharedSQLiteStatement deleteAllStatement;

  public BalanceDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new BalanceInsertAdapter(this, database);
        this.deleteByAddressStatement = new BalanceDeleteByAddress(this, database)

;
        this.deleteAllStatement = new BalanceDeleteAll(this, database);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertBalance(final Balance balance) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
      // Returns the row id of the inserted row.
      final long _result = insertionAdapter.insertAndReturnId(balance);
      database.setTransactionSuccessful();
      return _result;
    } finally {
        // If the insert threw, setTransactionSuccessful was never reached, so ending the
        // transaction rolls it back and nothing is written.
        database.endTransaction();
    }
  }

  @Override
  public void deleteBalance(final String walletAddress) {
        database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByAddressStatement.acquire();
    // A null address is bound as SQL NULL, so it does not cause an exception.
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
        // The shared statement goes back for reuse only after the transaction has ended, and this
        // happens on failure too.
        deleteByAddressStatement.release(_stmt);
    }
  }

  @Override
  public Balance getBalance(final String walletAddress) {
    // LIKE makes % and _ in the address act as wildcards and, in SQLite, compares ASCII letters
    // case-insensitively; for example "ab_" would match "abc".
    final String _sql = "select * from balances where walletAddress like ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (walletAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, walletAddress);
    }
    database.assertNotSuspendingTransaction();
    // false means the cursor is not copied, and null means no cancellation signal is given.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null)

;
    try {
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress")

;
      final int _cursorIndexOfBalanceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceInfo")

;
      final Balance _result;
      // Only the first matching row is read and any others are ignored; if no row matches, the
      // result is null.
      if(_cursor.moveToFirst()) {
        _result = new Balance();
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _result.walletAddress = null;
        } else {
          _result.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress)

;
        }
        if (_cursor.isNull(_cursorIndexOfBalanceInfo)) {
          _result.balanceInfo = null;
        } else {
          _result.balanceInfo = _cursor.getString(_cursorIndexOfBalanceInfo);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
