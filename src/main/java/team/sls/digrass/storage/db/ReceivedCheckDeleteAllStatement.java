/*
 * Supplies the SQL that deletes every row of received_checks, which SharedSQLiteStatement compiles
 * once and reuses across calls.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ReceivedCheckDeleteAllStatement extends SharedSQLiteStatement {
  final ReceivedCheckDaoImpl dao;

  ReceivedCheckDeleteAllStatement(ReceivedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from received_checks";
  }
}
