/*
 * Gives Room a reusable statement that deletes every row of cards; it has no WHERE clause and
 * nothing to bind.
 */
package team.sls.digrass.storage;

class DeleteAllCardsQuery extends androidx.room.SharedSQLiteStatement {
    final CardDaoImpl dao;

    DeleteAllCardsQuery(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "delete from cards";
    }
}
