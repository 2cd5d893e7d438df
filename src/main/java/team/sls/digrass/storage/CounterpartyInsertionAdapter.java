package team.sls.digrass.storage;

import a.n.a.f;

class CounterpartyInsertionAdapter extends androidx.room.E<CounterpartyEntity> {
  final CounterpartyDaoImpl owner;

  CounterpartyInsertionAdapter(CounterpartyDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  /**
   * Positions 1 to 4 must follow the column order in c(). Reordering either side stores values in
   * the wrong columns.
   */
  @Override
  public void a(f stmt, CounterpartyEntity value) {
    if (value.walletAddress == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.walletAddress);
    }
    if (value.counterpartyAddress == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.counterpartyAddress);
    }
    if (value.counterpartyPhone == null) {
      stmt.a(3);
    } else {
      stmt.a(3, value.counterpartyPhone);
    }
    if (value.counterpartyAccount == null) {
      stmt.a(4);
    } else {
      stmt.a(4, value.counterpartyAccount);
    }
  }

  /**
   * A row that conflicts on a unique key is replaced instead of failing the insert.
   */
  @Override
  public String c() {
    return "INSERT OR REPLACE INTO `counterparties` (`walletAddress`,`counterpartyAddress`,`counterpartyPhone`,`counterpartyAccount`) VALUES (?,?,?,?)";
  }
}
