package team.sls.digrass.storage;

/**
 * Empties the emvWalletRelations table. The statement has no placeholders.
 */
class DeleteAllEmvWalletRelationsQuery extends androidx.room.ha {
  final EmvWalletRelationDaoImpl owner;

  DeleteAllEmvWalletRelationsQuery(EmvWalletRelationDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from emvWalletRelations";
  }
}
