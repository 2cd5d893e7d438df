package team.sls.digrass.storage;

import a.n.a.f;

class HistoryInsertionAdapter extends androidx.room.E<HistoryEntry> {
  final HistoryDao2 owner;

  HistoryInsertionAdapter(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  /**
   * The binding order must match c(): userSignature, walletAddress, time, historyItem. time is
   * bound directly, with no null branch.
   */
  @Override
  public void a(f stmt, HistoryEntry value) {
    if (value.userSignature == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.userSignature);
    }
    if (value.walletAddress == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.walletAddress);
    }
    stmt.a(3, value.time);
    if (value.historyItem == null) {
      stmt.a(4);
    } else {
      stmt.a(4, value.historyItem);
    }
  }

  @Override
  public String c() {
    return "INSERT OR REPLACE INTO `history` (`userSignature`,`walletAddress`,`time`,`historyItem`) VALUES (?,?,?,?)";
  }
}
