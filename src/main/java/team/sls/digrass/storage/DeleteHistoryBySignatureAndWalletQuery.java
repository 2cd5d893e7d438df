package team.sls.digrass.storage;

/**
 * userSignature and walletAddress are both LIKE patterns, and both must match.
 */
class DeleteHistoryBySignatureAndWalletQuery extends androidx.room.ha {
  final HistoryDao2 owner;

  DeleteHistoryBySignatureAndWalletQuery(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from history where userSignature like ? and walletAddress like ?";
  }
}
