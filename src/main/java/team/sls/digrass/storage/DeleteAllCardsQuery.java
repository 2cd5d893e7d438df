package team.sls.digrass.storage;

class DeleteAllCardsQuery extends androidx.room.SharedSQLiteStatement {
    final CardDaoImpl database;

    DeleteAllCardsQuery(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    @Override
    public String createQuery() {
        // With no WHERE clause this removes every card row but keeps the table.
        return "delete from cards";
    }
}
