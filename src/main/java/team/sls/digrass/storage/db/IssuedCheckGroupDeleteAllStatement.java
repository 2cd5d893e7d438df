/*
 * Supplies the SQL that clears every row of issued_check_groups, which SharedSQLiteStatement
 * compiles once and reuses across calls.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class IssuedCheckGroupDeleteAllStatement extends SharedSQLiteStatement {
  final IssuedCheckGroupDaoImpl dao;

  IssuedCheckGroupDeleteAllStatement(IssuedCheckGroupDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from issued_check_groups";
  }
}
