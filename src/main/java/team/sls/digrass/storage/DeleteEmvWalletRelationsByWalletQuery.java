package team.sls.digrass.storage;

/**
 * Filters on walletAddress only. Rows are never removed here by emvWalletAddress.
 */
class DeleteEmvWalletRelationsByWalletQuery extends androidx.room.ha {
  final EmvWalletRelationDaoImpl owner;

  DeleteEmvWalletRelationsByWalletQuery(EmvWalletRelationDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from emvWalletRelations where walletAddress like ?";
  }
}
