/*
 * Gives Room a reusable statement that deletes the cards row whose walletAddress equals the string
 * bound at position 1.
 */
package team.sls.digrass.storage;

class DeleteCardsByAddressQuery extends androidx.room.SharedSQLiteStatement {
    final CardDaoImpl dao;

    DeleteCardsByAddressQuery(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "delete from cards where walletAddress = ?";
    }
}
