/*
 * Shared statement with two LIKE parameters, the wallet address then the counterparty address; a
 * row is removed only when both patterns match.
 */
package team.sls.digrass.storage;

class DeleteCounterpartyByAddressQuery extends androidx.room.SharedSQLiteStatement {
  final CounterpartyDaoImpl owner;

  DeleteCounterpartyByAddressQuery(CounterpartyDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from counterparties where walletAddress like ? and counterpartyAddress like ?";
  }
}
