/*
 * Binds a CounterpartyEntity into the counterparties INSERT OR REPLACE statement that
 * CounterpartyDaoImpl.insert runs; each null field becomes SQL NULL, not an empty string.
 */
package team.sls.digrass.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

class CounterpartyInsertionAdapter extends androidx.room.EntityInsertionAdapter<CounterpartyEntity> {
  final CounterpartyDaoImpl owner;

  CounterpartyInsertionAdapter(CounterpartyDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  /**
   * Positions 1 to 4 must follow the column order in createQuery(). Reordering either side stores values in
   * the wrong columns.
   */
  @Override
  public void bind(SupportSQLiteStatement stmt, CounterpartyEntity value) {
    if (value.walletAddress == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.walletAddress);
    }
    if (value.counterpartyAddress == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.counterpartyAddress);
    }
    if (value.counterpartyPhone == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.counterpartyPhone);
    }
    if (value.counterpartyAccount == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindBlob(4, value.counterpartyAccount);
    }
  }

  @Override
  public String createQuery() {
    // OR REPLACE makes an insert that conflicts with a unique constraint delete the existing row
    // and store this one. A repeated insert therefore overwrites the row instead of failing.
    return "INSERT OR REPLACE INTO `counterparties` (`walletAddress`,`counterpartyAddress`,`counterpartyPhone`,`counterpartyAccount`) VALUES (?,?,?,?)";
  }
}
