package team.sls.digrass.storage;

/**
 * Clears the stored last block time of one wallet.
 */
class DeleteLastBlockHistoryByWalletQuery extends androidx.room.SharedSQLiteStatement {
  final HistoryDaoImpl owner;

  DeleteLastBlockHistoryByWalletQuery(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from lastBlockHistory where walletAddress = ?";
  }
}
