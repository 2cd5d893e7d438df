package team.sls.digrass.storage;

import a.n.a.f;

class EmvWalletRelationInsertionAdapter extends androidx.room.E<EmvWalletRelationEntity> {
  final EmvWalletRelationDaoImpl owner;

  EmvWalletRelationInsertionAdapter(EmvWalletRelationDaoImpl owner, androidx.room.aa database) {
    super(database);
    this.owner = owner;
  }

  /**
   * Position 1 is emvWalletAddress and position 2 is walletAddress, matching c(). Swapping them
   * would store each address in the other column.
   */
  @Override
  public void a(f stmt, EmvWalletRelationEntity value) {
    if (value.emvWalletAddress == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.emvWalletAddress);
    }
    if (value.walletAddress == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.walletAddress);
    }
  }

  @Override
  public String c() {
    return "INSERT OR REPLACE INTO `emvWalletRelations` (`emvWalletAddress`,`walletAddress`) VALUES (?,?)";
  }
}
