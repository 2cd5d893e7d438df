/*
 * Supplies the reusable delete of issued_check_groups rows whose walletAddress exactly equals the
 * bound value; rows in other tables stay.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class IssuedCheckGroupDeleteByWalletStatement extends SharedSQLiteStatement {
  final IssuedCheckGroupDaoImpl dao;

  IssuedCheckGroupDeleteByWalletStatement(IssuedCheckGroupDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from issued_check_groups where walletAddress = ?";
  }
}
