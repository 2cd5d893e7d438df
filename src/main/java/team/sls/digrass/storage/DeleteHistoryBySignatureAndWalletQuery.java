/*
 * Shared statement taking a signature pattern, then a wallet pattern, both matched with LIKE; only
 * history rows matching both are deleted.
 */
package team.sls.digrass.storage;

class DeleteHistoryBySignatureAndWalletQuery extends androidx.room.SharedSQLiteStatement {
  final HistoryDaoImpl owner;

  DeleteHistoryBySignatureAndWalletQuery(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from history where userSignature like ? and walletAddress like ?";
  }
}
