package team.sls.digrass.storage;

/**
 * Removes every counterparty row whose walletAddress matches the LIKE pattern.
 */
class DeleteCounterpartiesByWalletQuery extends androidx.room.SharedSQLiteStatement {
  final CounterpartyDaoImpl owner;

  DeleteCounterpartiesByWalletQuery(CounterpartyDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from counterparties where walletAddress like ?";
  }
}
