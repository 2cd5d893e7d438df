/*
 * Supplies the reusable delete of received_check_groups rows whose walletAddress exactly equals
 * the bound value; rows in other tables stay.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ReceivedCheckGroupDeleteByWalletStatement extends SharedSQLiteStatement {
  final ReceivedCheckGroupDaoImpl dao;

  ReceivedCheckGroupDeleteByWalletStatement(ReceivedCheckGroupDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from received_check_groups where walletAddress = ?";
  }
}
