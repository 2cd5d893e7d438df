/*
 * Supplies the reusable delete of issued_checks rows whose walletAddress exactly equals the one
 * bound value; a null binding deletes nothing.
 */
package team.sls.digrass.storage.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class IssuedCheckDeleteByWalletStatement extends SharedSQLiteStatement {
  final IssuedCheckDaoImpl dao;

  IssuedCheckDeleteByWalletStatement(IssuedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "delete from issued_checks where walletAddress = ?";
  }
}
