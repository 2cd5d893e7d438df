/*
 * Shared SQL that empties the counterparties table with no WHERE clause; CounterpartyDaoImpl keeps
 * one instance of it.
 */
package team.sls.digrass.storage;

class DeleteAllCounterpartiesQuery extends androidx.room.SharedSQLiteStatement {
  final CounterpartyDaoImpl owner;

  DeleteAllCounterpartiesQuery(CounterpartyDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from counterparties";
  }
}
