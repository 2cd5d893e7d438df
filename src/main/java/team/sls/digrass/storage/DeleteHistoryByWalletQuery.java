package team.sls.digrass.storage;

/**
 * Removes all history rows whose walletAddress matches the LIKE pattern.
 */
class DeleteHistoryByWalletQuery extends androidx.room.ha {
  final HistoryDao2 owner;

  DeleteHistoryByWalletQuery(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from history where walletAddress like ?";
  }
}
