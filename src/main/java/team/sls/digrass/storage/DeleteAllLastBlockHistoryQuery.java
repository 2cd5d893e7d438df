/*
 * Shared parameterless statement, owned by HistoryDaoImpl, that removes every row of
 * lastBlockHistory in one execution.
 */
package team.sls.digrass.storage;

class DeleteAllLastBlockHistoryQuery extends androidx.room.SharedSQLiteStatement {
  final HistoryDaoImpl owner;

  DeleteAllLastBlockHistoryQuery(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String createQuery() {
    return "delete from lastBlockHistory";
  }
}
