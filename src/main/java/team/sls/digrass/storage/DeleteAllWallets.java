package team.sls.digrass.storage;

/**
 * Shared statement reused across calls that removes every row of wallets unconditionally.
 */
class DeleteAllWallets extends androidx.room.SharedSQLiteStatement {
    final WalletDaoImpl WalletDaoImpl;

    DeleteAllWallets(final WalletDaoImpl _this, final androidx.room.RoomDatabase __db) {
        super(__db);
        this.WalletDaoImpl    = _this;
    }

    @Override
    public String createQuery() {
        final String _query = "delete from wallets";
        return _query;
    }
}
