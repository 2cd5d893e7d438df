package team.sls.digrass.storage;

/**
 * Empties history only. lastBlockHistory rows are left in place.
 */
class DeleteAllHistoryQuery extends androidx.room.ha {
  final HistoryDao2 owner;

  DeleteAllHistoryQuery(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public String c() {
    return "delete from history";
  }
}
