/*
 * Supplies the SQL that clears every row of received_check_groups, which SharedSQLiteStatement
 * compiles once and reuses across calls.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ReceivedCheckGroupDeleteAllStatement extends SharedSQLiteStatement {
  final ReceivedCheckGroupDaoImpl dao;

  ReceivedCheckGroupDeleteAllStatement(ReceivedCheckGroupDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from received_check_groups";
  }
}
