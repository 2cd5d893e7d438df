/*
 * Shared statement that deletes every emvWalletRelations row, with no parameters to bind;
 * EmvWalletRelationDaoImpl holds the one instance.
 */
package team.sls.digrass.storage;

class DeleteAllEmvWalletRelationsQuery extends androidx.room.SharedSQLiteStatement {
  final EmvWalletRelationDaoImpl owner;

  DeleteAllEmvWalletRelationsQuery(EmvWalletRelationDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from emvWalletRelations";
  }
}
