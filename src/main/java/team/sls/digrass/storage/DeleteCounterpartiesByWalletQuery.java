/*
 * Shared statement with one parameter. CounterpartyDaoImpl.deleteCounterpartiesByWallet binds the
 * wallet address, which must equal the stored text because of the =.
 */
package team.sls.digrass.storage;

/**
 * Removes every counterparty row of one walletAddress.
 */
class DeleteCounterpartiesByWalletQuery extends androidx.room.SharedSQLiteStatement {
  final CounterpartyDaoImpl owner;

  DeleteCounterpartiesByWalletQuery(CounterpartyDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from counterparties where walletAddress = ?";
  }
}
