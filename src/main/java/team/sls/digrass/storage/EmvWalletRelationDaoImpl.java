package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.b.b_2;
import androidx.room.b.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The two finders differ only in which column the LIKE filter is applied to.
 */
public final class EmvWalletRelationDaoImpl implements EmvWalletRelationDao {
  private final androidx.room.aa __db;

  private final androidx.room.E<EmvWalletRelationEntity> __insertionAdapterOfEmvWalletRelationEntity;

  private final androidx.room.ha __preparedStmtOfDeleteByWallet;

  private final androidx.room.ha __preparedStmtOfDeleteAll;

  public EmvWalletRelationDaoImpl(androidx.room.aa __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmvWalletRelationEntity = new EmvWalletRelationInsertionAdapter(this, __db);
    this.__preparedStmtOfDeleteByWallet = new DeleteEmvWalletRelationsByWalletQuery(this, __db);
    this.__preparedStmtOfDeleteAll = new DeleteAllEmvWalletRelationsQuery(this, __db);
  }

  /**
   * The single insert returns the adapter's long result. insertAll returns nothing.
   */
  @Override
  public long insert(EmvWalletRelationEntity emvWalletRelationEntity) {
    __db.b();
    __db.c();
    try {
      final long _result = __insertionAdapterOfEmvWalletRelationEntity.b(emvWalletRelationEntity);
      __db.l();
      return _result;
    } finally {
      __db.e();
    }
  }

  /**
   * The whole list goes through the adapter before l(). If any element throws, l() is skipped for
   * the batch and e() still runs.
   */
  @Override
  public void insertAll(List<EmvWalletRelationEntity> emvWalletRelationEntityList) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfEmvWalletRelationEntity.a(emvWalletRelationEntityList);
      __db.l();
    } finally {
      __db.e();
    }
  }

  @Override
  public void deleteByWalletAddress(String walletAddress) {
    __db.b();
    final a.n.a.f _stmt = __preparedStmtOfDeleteByWallet.a();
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
      __preparedStmtOfDeleteByWallet.a(_stmt);
    }
  }

  /**
   * emvWalletAddress is a LIKE pattern: % and _ match any characters and ASCII case is ignored.
   * One address can therefore return relations of others.
   */
  @Override
  public List<EmvWalletRelationEntity> findByEmvWalletAddress(String emvWalletAddress) {
    final String _sql = "select * from emvWalletRelations where emvWalletAddress like ?";
    final androidx.room.da _statement = androidx.room.da.a(_sql, 1);
    if (emvWalletAddress == null) {
      _statement.a(1);
    } else {
      _statement.a(1, emvWalletAddress);
    }
    __db.b();
    final Cursor _cursor = c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmvWalletAddress = b_2.b(_cursor, "emvWalletAddress");
      final int _cursorIndexOfWalletAddress = b_2.b(_cursor, "walletAddress");
      // Capacity comes from getCount(). The list is empty, never null, when no row matches.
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
      // The cursor is closed in finally, even when reading a row throws.
      _cursor.close();
      _statement.b();
    }
  }

  /**
   * Maps rows the same way as findByEmvWalletAddress, but filters by walletAddress.
   */
  @Override
  public List<EmvWalletRelationEntity> findByWalletAddress(String walletAddress) {
    final String _sql = "select * from emvWalletRelations where walletAddress like ?";
    final androidx.room.da _statement = androidx.room.da.a(_sql, 1);
    if (walletAddress == null) {
      _statement.a(1);
    } else {
      _statement.a(1, walletAddress);
    }
    __db.b();
    final Cursor _cursor = c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmvWalletAddress = b_2.b(_cursor, "emvWalletAddress");
      final int _cursorIndexOfWalletAddress = b_2.b(_cursor, "walletAddress");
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
      _statement.b();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
