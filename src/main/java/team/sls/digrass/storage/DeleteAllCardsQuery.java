package team.sls.digrass.storage;

class DeleteAllCardsQuery extends androidx.room.ha {
    final CardDaoImpl database;

    DeleteAllCardsQuery(final CardDaoImpl dao, final androidx.room.aa roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    @Override
    public String c() {
        // With no WHERE clause this removes every card row but keeps the table.
        return "delete from cards";
    }
}
