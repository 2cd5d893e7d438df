/*
 * Supplies the reusable delete of received_checks rows whose walletAddress exactly equals the one
 * bound value; a null binding deletes nothing.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ReceivedCheckDeleteByWalletStatement extends SharedSQLiteStatement {
  final ReceivedCheckDaoImpl dao;

  ReceivedCheckDeleteByWalletStatement(ReceivedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from received_checks where walletAddress = ?";
  }
}
