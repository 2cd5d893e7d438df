/*
 * Binds a HistoryEntry into the history table's INSERT OR REPLACE statement for HistoryDaoImpl;
 * the three text fields bind SQL NULL when null.
 */
package team.sls.digrass.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

class HistoryInsertionAdapter extends androidx.room.EntityInsertionAdapter<HistoryEntry> {
  final HistoryDaoImpl owner;

  HistoryInsertionAdapter(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  /**
   * The binding order must match createQuery(): userSignature, walletAddress, time, historyItem. time is
   * bound directly, with no null branch.
   */
  @Override
  public void bind(SupportSQLiteStatement stmt, HistoryEntry value) {
    if (value.userSignature == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.userSignature);
    }
    if (value.walletAddress == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.walletAddress);
    }
    // time goes straight to bindLong, so the column receives an integer.
    stmt.bindLong(3, value.time);
    if (value.historyItem == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.historyItem);
    }
  }

  @Override
  public String createQuery() {
    // A row that conflicts on a unique key is replaced, so saving the same history item again
    // overwrites it.
    return "INSERT OR REPLACE INTO `history` (`userSignature`,`walletAddress`,`time`,`historyItem`) VALUES (?,?,?,?)";
  }
}
