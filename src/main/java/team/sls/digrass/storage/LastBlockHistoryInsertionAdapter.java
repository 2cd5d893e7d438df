/*
 * Binds a LastBlockEntry for HistoryDaoImpl: walletAddress at position 1, NULL when null, and
 * lastBlockTime at position 2 as an integer.
 */
package team.sls.digrass.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

class LastBlockHistoryInsertionAdapter extends androidx.room.EntityInsertionAdapter<LastBlockEntry> {
  final HistoryDaoImpl owner;

  LastBlockHistoryInsertionAdapter(HistoryDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, LastBlockEntry value) {
    if (value.walletAddress == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.walletAddress);
    }
    stmt.bindLong(2, value.lastBlockTime);
  }

  @Override
  public String createQuery() {
    // OR REPLACE overwrites a conflicting row instead of failing, so writing a newer time needs no
    // delete first.
    return "INSERT OR REPLACE INTO `lastBlockHistory` (`walletAddress`,`lastBlockTime`) VALUES (?,?)";
  }
}
