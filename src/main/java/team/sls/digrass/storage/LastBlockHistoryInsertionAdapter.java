package team.sls.digrass.storage;

import a.n.a.f;

class LastBlockHistoryInsertionAdapter extends androidx.room.E<LastBlockEntry> {
  final HistoryDao2 owner;

  LastBlockHistoryInsertionAdapter(HistoryDao2 owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  /**
   * walletAddress fills position 1 and lastBlockTime position 2. OR REPLACE overwrites a
   * conflicting row.
   */
  @Override
  public void a(f stmt, LastBlockEntry value) {
    if (value.walletAddress == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.walletAddress);
    }
    stmt.a(2, value.lastBlockTime);
  }

  @Override
  public String c() {
    return "INSERT OR REPLACE INTO `lastBlockHistory` (`walletAddress`,`lastBlockTime`) VALUES (?,?)";
  }
}
