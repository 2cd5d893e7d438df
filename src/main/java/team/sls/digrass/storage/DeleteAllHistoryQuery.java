/*
 * Shared parameterless statement, owned by HistoryDaoImpl, that removes every row from the history
 * table.
 */
package team.sls.digrass.storage;

class DeleteAllHistoryQuery extends androidx.room.SharedSQLiteStatement {
  final HistoryDaoImpl owner;

  DeleteAllHistoryQuery(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from history";
  }
}
