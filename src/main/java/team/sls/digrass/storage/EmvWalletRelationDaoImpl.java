/*
 * Runs the emvWalletRelations table's SQL for EmvWalletRelationDao. Inserts go through
 * EmvWalletRelationInsertionAdapter inside a Room transaction. deleteByWalletAddress borrows the
 * shared DeleteEmvWalletRelationsByWalletQuery statement, binds it, executes it and releases it.
 * The two finders run the same LIKE query against different columns and copy both columns of each
 * row into a new EmvWalletRelationEntity, so a relation can be looked up from either address.
 */
package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EmvWalletRelationDaoImpl implements EmvWalletRelationDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Emits INSERT OR REPLACE, so an insert that clashes with a unique key on this table replaces
   * the stored relation.
   */
  private final androidx.room.EntityInsertionAdapter<EmvWalletRelationEntity> __insertionAdapterOfEmvWalletRelationEntity;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByWallet;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EmvWalletRelationDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmvWalletRelationEntity = new EmvWalletRelationInsertionAdapter(this, __db);
    this.__preparedStmtOfDeleteByWallet = new DeleteEmvWalletRelationsByWalletQuery(this, __db);
    this.__preparedStmtOfDeleteAll = new DeleteAllEmvWalletRelationsQuery(this, __db);
  }

  @Override
  public long insert(EmvWalletRelationEntity emvWalletRelationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The rowid SQLite reports for this insert is kept and returned only after the transaction
      // is marked successful.
      final long _result = __insertionAdapterOfEmvWalletRelationEntity.insertAndReturnId(emvWalletRelationEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list goes through the adapter before setTransactionSuccessful(). If any element throws, setTransactionSuccessful() is skipped for
   * the batch and endTransaction() still runs.
   */
  @Override
  public void insertAll(List<EmvWalletRelationEntity> emvWalletRelationEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(List) runs the same bound statement once for each element, all inside the one
      // transaction opened above.
      __insertionAdapterOfEmvWalletRelationEntity.insert(emvWalletRelationEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByWalletAddress(String walletAddress) {
    __db.assertNotSuspendingTransaction();
    // Binds the address at the single = parameter; a null binds NULL and removes no row. The
    // statement is handed back in finally even when the delete throws.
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
  public List<EmvWalletRelationEntity> findByEmvWalletAddress(String emvWalletAddress) {
    // LIKE matches ASCII letters regardless of case and reads % and _ as wildcards, so an argument
    // containing them can match several stored addresses.
    final String _sql = "select * from emvWalletRelations where emvWalletAddress like ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    if (emvWalletAddress == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, emvWalletAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmvWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "emvWalletAddress");
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
      // Capacity equals the row count; no matches give an empty list, not null.
      final List<EmvWalletRelationEntity> _result = new ArrayList<EmvWalletRelationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmvWalletRelationEntity _item;
        _item = new EmvWalletRelationEntity();
        // A NULL column becomes null, overriding the entity's empty-string default.
        if (_cursor.isNull(_cursorIndexOfEmvWalletAddress)) {
          _item.emvWalletAddress = null;
        } else {
          _item.emvWalletAddress = _cursor.getString(_cursorIndexOfEmvWalletAddress);
        }
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _item.walletAddress = null;
        } else {
          _item.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on both the return path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EmvWalletRelationEntity> findByWalletAddress(String walletAddress) {
    // Mirror of findByEmvWalletAddress with the LIKE on walletAddress, giving every relation row
    // linked to one wallet.
    final String _sql = "select * from emvWalletRelations where walletAddress like ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    if (walletAddress == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, walletAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmvWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "emvWalletAddress");
      final int _cursorIndexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
      final List<EmvWalletRelationEntity> _result = new ArrayList<EmvWalletRelationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmvWalletRelationEntity _item;
        _item = new EmvWalletRelationEntity();
        if (_cursor.isNull(_cursorIndexOfEmvWalletAddress)) {
          _item.emvWalletAddress = null;
        } else {
          _item.emvWalletAddress = _cursor.getString(_cursorIndexOfEmvWalletAddress);
        }
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _item.walletAddress = null;
        } else {
          _item.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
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
   * Empty list, so Room registers no type converters for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
