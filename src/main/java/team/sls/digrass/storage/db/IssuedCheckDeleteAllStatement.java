/*
 * Supplies the SQL that deletes every row of issued_checks, which SharedSQLiteStatement compiles
 * once and reuses across calls.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class IssuedCheckDeleteAllStatement extends SharedSQLiteStatement {
  final IssuedCheckDaoImpl dao;

  IssuedCheckDeleteAllStatement(IssuedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from issued_checks";
  }
}
