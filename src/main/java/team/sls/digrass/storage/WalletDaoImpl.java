/*
 * Stores and loads CardWrapper rows in the wallets table through Room. Inserts and deletes run in
 * a transaction that rolls back if the statement throws. The two readers map columns by name and
 * share the same mapping: address goes into walletAddress, the pam column into phone, the phone
 * column into label, and the privateKey blob into state. getAllWallets returns every row, and
 * getWallet returns the first row whose address matches.
 */
package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WalletDaoImpl implements WalletDao {
  private final androidx.room.RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<CardWrapper> insertionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<CardWrapper> updateAdapter;

  private final androidx.room.SharedSQLiteStatement deleteByAddressStatement;

  private final androidx.room.SharedSQLiteStatement deleteAllStatement;

  public WalletDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new WalletInsertAdapter(this, database);
        this.updateAdapter = new WalletUpdateAdapter(this, database);
        this.deleteByAddressStatement = new WalletDeleteByAddress(this, database)

;
        this.deleteAllStatement = new DeleteAllWallets(this, database);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertWallet(final CardWrapper wallet) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
      // Returns the row id of the new row; if the insert throws, the transaction ends without
      // being marked successful and is rolled back.
      final long _result = insertionAdapter.insertAndReturnId(wallet);
      database.setTransactionSuccessful();
      return _result;
    } finally {
        database.endTransaction();
    }
  }

  @Override
  public List<CardWrapper> getAllWallets() {
    final String _sql = "select * from wallets";
    // The query has no placeholders, so zero bind arguments are requested from the pool.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0)

;
        database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null)

;
    try {
      // Throws if a column is missing, so a schema that does not match this mapping fails at once
      // instead of reading the wrong fields.
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address")

;
      final int _cursorIndexOfPam = CursorUtil.getColumnIndexOrThrow(_cursor, "pam");

      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");

      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "privateKey");

      // The list is sized to the row count up front; an empty table gives an empty list, never
      // null.
      final List<CardWrapper> _result = new ArrayList<CardWrapper>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final CardWrapper _item;
        _item = new CardWrapper();
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _item.walletAddress = null;
        } else {
          _item.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
        }
        if (_cursor.isNull(_cursorIndexOfPam)) {
          _item.phone = null;
        } else {
          // The pam column is stored in phone, and on the next field the phone column is stored in
          // label.
          _item.phone = _cursor.getString(_cursorIndexOfPam);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.label = null;
        } else {
          _item.label = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          // Read as a raw byte array, with no decoding.
          _item.state = _cursor.getBlob(_cursorIndexOfState);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CardWrapper getWallet(final String address) {
    // LIKE treats % and _ in the address as wildcards, so more than one row can match.
    final String _sql = "select * from wallets where address like ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null)

;
    try {
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address")

;
      final int _cursorIndexOfPam = CursorUtil.getColumnIndexOrThrow(_cursor, "pam");

      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");

      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "privateKey");

      final CardWrapper _result;
      // Only the first matching row is used; if there is none, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new CardWrapper();
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _result.walletAddress = null;
        } else {
          _result.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress)

;
        }
        if (_cursor.isNull(_cursorIndexOfPam)) {
          _result.phone = null;
        } else {
          _result.phone = _cursor.getString(_cursorIndexOfPam);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.label = null;
        } else {
          _result.label = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getBlob(_cursorIndexOfState);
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

  @Override
  public void deleteWallet(final String address) {
        database.assertNotSuspendingTransaction();
    // The statement is shared between calls, so it must be acquired here and released in the
    // finally block.
    final SupportSQLiteStatement _stmt = deleteByAddressStatement.acquire();
    if (address == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, address);
    }
        database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
        database.endTransaction();
        // The statement is released only after the transaction ends, including when the delete
        // throws.
        deleteByAddressStatement.release(_stmt);
    }
  }
}
