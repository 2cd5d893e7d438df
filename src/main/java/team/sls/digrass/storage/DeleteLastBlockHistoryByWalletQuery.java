package team.sls.digrass.storage;

/**
 * Clears the stored last block time for every wallet matching the pattern.
 */
class DeleteLastBlockHistoryByWalletQuery extends androidx.room.SharedSQLiteStatement {
  final HistoryDaoImpl owner;

  DeleteLastBlockHistoryByWalletQuery(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from lastBlockHistory where walletAddress like ?";
  }
}
