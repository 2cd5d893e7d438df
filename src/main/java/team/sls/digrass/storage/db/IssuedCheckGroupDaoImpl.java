/*
 * Carries out the issued_check_groups operations, each in its own transaction that commits only if
 * the statement returns and always ends in finally. Insertion goes through an adapter and deletion
 * through a shared statement, both built once in the constructor.
 */
package team.sls.digrass.storage.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class IssuedCheckGroupDaoImpl implements IssuedCheckGroupDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<IssuedCheckGroup> insertionAdapter;

  private final SharedSQLiteStatement deleteByWalletStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public IssuedCheckGroupDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new IssuedCheckGroupInsertionAdapter(this, database);
    this.deleteByWalletStatement = new IssuedCheckGroupDeleteByWalletStatement(this, database);
    this.deleteAllStatement = new IssuedCheckGroupDeleteAllStatement(this, database);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByWalletAddress(String walletAddress) {
    // A null address binds NULL, which = never matches, so nothing is deleted; rows in
    // issued_checks are not touched here.
    database.assertNotSuspendingTransaction();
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

  @Override
  public long insertAndGetId(IssuedCheckGroup group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the new row id: with id 0 and groups 1 and 2 present and none ever deleted, the
      // result is 3; if IGNORE skips the row, -1 comes back.
      long _result = insertionAdapter.insertAndReturnId(group);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
