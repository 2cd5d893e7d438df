package team.sls.digrass.storage;

/**
 * Empties lastBlockHistory. The history table is not touched.
 */
class DeleteAllLastBlockHistoryQuery extends androidx.room.ha {
  final HistoryDao2 owner;

  DeleteAllLastBlockHistoryQuery(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from lastBlockHistory";
  }
}
