/*
 * Binds an EmvWalletRelationEntity into the INSERT OR REPLACE statement used by
 * EmvWalletRelationDaoImpl's insert and insertAll; null fields bind SQL NULL.
 */
package team.sls.digrass.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

class EmvWalletRelationInsertionAdapter extends androidx.room.EntityInsertionAdapter<EmvWalletRelationEntity> {
  final EmvWalletRelationDaoImpl owner;

  EmvWalletRelationInsertionAdapter(EmvWalletRelationDaoImpl owner, androidx.room.RoomDatabase database) {
    super(database);
    this.owner = owner;
  }

  /**
   * Position 1 is emvWalletAddress and position 2 is walletAddress, matching createQuery(). Swapping them
   * would store each address in the other column.
   */
  @Override
  public void bind(SupportSQLiteStatement stmt, EmvWalletRelationEntity value) {
    if (value.emvWalletAddress == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.emvWalletAddress);
    }
    if (value.walletAddress == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.walletAddress);
    }
  }

  @Override
  public String createQuery() {
    // OR REPLACE turns a unique-key conflict into deleting the old row and then inserting this
    // one, so inserting a relation twice does not throw.
    return "INSERT OR REPLACE INTO `emvWalletRelations` (`emvWalletAddress`,`walletAddress`) VALUES (?,?)";
  }
}
