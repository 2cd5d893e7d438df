package team.sls.digrass.storage;

/**
 * Removes every counterparty row whose walletAddress matches the LIKE pattern.
 */
class DeleteCounterpartiesByWalletQuery extends androidx.room.ha {
  final CounterpartyDaoImpl owner;

  DeleteCounterpartiesByWalletQuery(CounterpartyDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from counterparties where walletAddress like ?";
  }
}
