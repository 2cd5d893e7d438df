package team.sls.digrass.storage;

/**
 * Clears the stored last block time for every wallet matching the pattern.
 */
class DeleteLastBlockHistoryByWalletQuery extends androidx.room.ha {
  final HistoryDao2 owner;

  DeleteLastBlockHistoryByWalletQuery(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from lastBlockHistory where walletAddress like ?";
  }
}
