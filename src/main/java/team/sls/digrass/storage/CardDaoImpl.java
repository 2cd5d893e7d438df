package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.b.b_2;
import androidx.room.b.c_2;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the cards table. It implements AccountDao2, and accountDao() returns an instance of
 * it.
 */
public final class CardDaoImpl implements AccountDao2 {
  private final androidx.room.aa __db;

  private final androidx.room.E<CardEntity> __insertionAdapterOfCardEntity;

  private final androidx.room.ha __preparedStmtOfSaveKey;

  private final androidx.room.ha __preparedStmtOfDeleteByName;

  private final androidx.room.ha __preparedStmtOfDeleteAll;

  public CardDaoImpl(androidx.room.aa __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardEntity = new CardInsertionAdapter(this, __db);
    this.__preparedStmtOfSaveKey = new SaveCardKeyQuery(this, __db);
    this.__preparedStmtOfDeleteByName = new DeleteCardByNameQuery(this, __db);
    this.__preparedStmtOfDeleteAll = new DeleteAllCardsQuery(this, __db);
  }

  /**
   * e() sits in finally, so it runs even when the adapter throws. In that case l() is skipped.
   */
  @Override
  public void insertAll(final List<CardEntity> cards) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfCardEntity.a(cards);
      __db.l();
    } finally {
      __db.e();
    }
  }

  @Override
  public void insert(final CardEntity card) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfCardEntity.a(card);
      __db.l();
    } finally {
      __db.e();
    }
  }

  /**
   * key fills position 1 and walletAddress position 2. The statement goes back to
   * __preparedStmtOfSaveKey in finally, even after a failure.
   */
  @Override
  public void saveKey(byte[] key, String walletAddress) {
    __db.b();
    final a.n.a.f _stmt = __preparedStmtOfSaveKey.a();
    if (key == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, key);
    }
    if (walletAddress == null) {
      _stmt.a(2);
    } else {
      _stmt.a(2, walletAddress);
    }
    __db.c();
    try {
      _stmt.e();
      __db.l();
    } finally {
      __db.e();
      __preparedStmtOfSaveKey.a(_stmt);
    }
  }

  @Override
  public void deleteByName(String walletAddress) {
    __db.b();
    final a.n.a.f _stmt = __preparedStmtOfDeleteByName.a();
    if (walletAddress == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, walletAddress);
    }
    __db.c();
    try {
      _stmt.e();
      __db.l();
    } finally {
      __db.e();
      __preparedStmtOfDeleteByName.a(_stmt);
    }
  }

  /**
   * LIKE ignores ASCII case and treats % and _ as wildcards, so several rows can match. Only the
   * first row the cursor yields is read, and with no ORDER BY that row is not fixed. Returns null
   * when no row matches.
   */
  @Override
  public CardEntity findByName(String walletAddress) {
    final String _sql = "select * from cards where walletAddress LIKE ?";
    final androidx.room.da _statement = androidx.room.da.a(_sql, 1);
    if (walletAddress == null) {
      _statement.a(1);
    } else {
      _statement.a(1, walletAddress);
    }
    __db.b();
    final Cursor _cursor = c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWalletAddress = b_2.b(_cursor, "walletAddress");
      final int _cursorIndexOfState = b_2.b(_cursor, "state");
      final CardEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new CardEntity();
        // A NULL column replaces the entity's empty-string default with null.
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
      // The cursor is closed on both the return path and the exception path.
      _cursor.close();
      _statement.b();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
