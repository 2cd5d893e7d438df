/*
 * Shared HistoryDaoImpl statement with one parameter compared by =, so the wallet address must
 * equal the stored text exactly.
 */
package team.sls.digrass.storage;

/**
 * Removes all history rows of one walletAddress.
 */
class DeleteHistoryByWalletQuery extends androidx.room.SharedSQLiteStatement {
  final HistoryDaoImpl owner;

  DeleteHistoryByWalletQuery(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from history where walletAddress = ?";
  }
}
