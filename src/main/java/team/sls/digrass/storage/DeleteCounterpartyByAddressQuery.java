package team.sls.digrass.storage;

/**
 * Deletes only rows where both the wallet and the counterparty address match under LIKE.
 */
class DeleteCounterpartyByAddressQuery extends androidx.room.ha {
  final CounterpartyDaoImpl owner;

  DeleteCounterpartyByAddressQuery(CounterpartyDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from counterparties where walletAddress like ? and counterpartyAddress like ?";
  }
}
