package team.sls.digrass.storage;

/**
 * Deletes every counterparty row. There is no filter and no placeholder.
 */
class DeleteAllCounterpartiesQuery extends androidx.room.ha {
  final CounterpartyDaoImpl owner;

  DeleteAllCounterpartiesQuery(CounterpartyDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from counterparties";
  }
}
