package team.sls.digrass.storage;

class DeleteCardsByAddressQuery extends androidx.room.SharedSQLiteStatement {
    final CardDaoImpl database;

    DeleteCardsByAddressQuery(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    @Override
    public String createQuery() {
        // LIKE ignores ASCII case and treats % and _ as wildcards, so several rows may go.
        return "delete from cards where walletAddress LIKE ?";
    }
}
