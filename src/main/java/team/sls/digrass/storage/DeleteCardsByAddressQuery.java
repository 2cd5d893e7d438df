package team.sls.digrass.storage;

class DeleteCardsByAddressQuery extends androidx.room.SharedSQLiteStatement {
    final CardDaoImpl database;

    DeleteCardsByAddressQuery(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    @Override
    public String createQuery() {
        return "delete from cards where walletAddress = ?";
    }
}
