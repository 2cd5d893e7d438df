/*
 * Gives Room a reusable statement that sets state (position 1) on cards rows whose walletAddress
 * matches the LIKE pattern bound at position 2.
 */
package team.sls.digrass.storage;

class UpdateCardStateQuery extends androidx.room.SharedSQLiteStatement {
    final CardDaoImpl dao;

    UpdateCardStateQuery(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE cards SET state=? WHERE walletAddress LIKE ?";
    }
}
