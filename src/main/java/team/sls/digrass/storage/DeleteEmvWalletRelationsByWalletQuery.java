/*
 * Shared statement whose one parameter is compared with =;
 * EmvWalletRelationDaoImpl.deleteByWalletAddress binds it to drop one wallet's relation rows.
 */
package team.sls.digrass.storage;

class DeleteEmvWalletRelationsByWalletQuery extends androidx.room.SharedSQLiteStatement {
  final EmvWalletRelationDaoImpl owner;

  DeleteEmvWalletRelationsByWalletQuery(EmvWalletRelationDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from emvWalletRelations where walletAddress = ?";
  }
}
