package team.sls.digrass.storage;

/**
 * Shared statement that deletes every row of the wallets table; Room compiles it once and the DAO
 * reuses it across calls.
 */
class DeleteAllWallets extends androidx.room.SharedSQLiteStatement {
    final WalletDaoImpl daoImpl;

    DeleteAllWallets(final WalletDaoImpl daoImpl, final androidx.room.RoomDatabase database) {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery() {
        return "delete from wallets";
    }
}
