/*
 * Runs the cards table's SQL for CardDao. Writes wrap one statement in a Room transaction, and
 * findByWalletAddress reads a single row into a CardEntity. The constructor builds the insertion
 * adapter and three shared statements once, all on the same RoomDatabase. Each write method
 * acquires its statement, binds positional arguments, executes it, then releases it so the next
 * call can reuse it. Each CardDao method first calls Room's guard against use inside a suspending
 * transaction, so these calls block the calling thread.
 */
package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the cards table. It implements CardDao, and cardDao() returns an instance of it.
 */
public final class CardDaoImpl implements CardDao {
  /**
   * The RoomDatabase that every statement, query and transaction in this class runs against.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Holds the INSERT statement built by CardInsertAdapter; both insert and insertAll go through
   * it.
   */
  private final androidx.room.EntityInsertionAdapter<CardEntity> __insertionAdapterOfCardEntity;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateState;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByWalletAddress;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CardDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardEntity = new CardInsertAdapter(this, __db);
    this.__preparedStmtOfUpdateState = new UpdateCardStateQuery(this, __db);
    this.__preparedStmtOfDeleteByWalletAddress = new DeleteCardsByAddressQuery(this, __db);
    this.__preparedStmtOfDeleteAll = new DeleteAllCardsQuery(this, __db);
  }

  /**
   * endTransaction() sits in finally, so it runs even when the adapter throws. In that case setTransactionSuccessful() is skipped.
   */
  @Override
  public void insertAll(final List<CardEntity> cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardEntity.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction shape as insertAll, for a single card; if the adapter throws, nothing is
   * committed.
   */
  @Override
  public void insert(final CardEntity card) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardEntity.insert(card);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * state fills position 1 and walletAddress position 2. The statement goes back to
   * __preparedStmtOfUpdateState in finally, even after a failure.
   */
  @Override
  public void updateState(byte[] state, String walletAddress) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    if (state == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindBlob(1, state);
    }
    if (walletAddress == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, walletAddress);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  /**
   * Binds walletAddress at position 1 of DeleteCardsByAddressQuery, and a null binds SQL NULL. The
   * statement goes back to its pool in finally, after endTransaction, so a failed delete does not
   * leave it held.
   */
  @Override
  public void deleteByWalletAddress(String walletAddress) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByWalletAddress.acquire();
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
      __preparedStmtOfDeleteByWalletAddress.release(_stmt);
    }
  }

  @Override
  public CardEntity findByWalletAddress(String walletAddress) {
    // SQLite's LIKE ignores ASCII case and treats % and _ as wildcards, so the argument is matched
    // as a pattern. A null argument binds NULL, which matches no row.
    final String _sql = "select * from cards where walletAddress LIKE ?";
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
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final CardEntity _result;
      // Only the first row the cursor yields is read, and any further matches are ignored. No
      // match gives null, not an empty entity.
      if (_cursor.moveToFirst()) {
        _result = new CardEntity();
        if (_cursor.isNull(_cursorIndexOfWalletAddress)) {
          _result.walletAddress = null;
        } else {
          _result.walletAddress = _cursor.getString(_cursorIndexOfWalletAddress);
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

  /**
   * Room reads this through WalletDatabase_Impl.getRequiredTypeConverters; the empty list means
   * this DAO needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
