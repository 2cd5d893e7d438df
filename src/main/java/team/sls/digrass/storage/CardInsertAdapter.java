package team.sls.digrass.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

class CardInsertAdapter extends androidx.room.EntityInsertionAdapter<CardEntity> {
    final CardDaoImpl dao;

    CardInsertAdapter(final CardDaoImpl dao, final androidx.room.RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    /**
     * Positions 1 and 2 match the two placeholders in createQuery(). A null field takes the one-argument
     * call instead of being passed on.
     */
    @Override
    public void bind(final SupportSQLiteStatement statement, final CardEntity entity) {
        if (entity.walletAddress == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, entity.walletAddress);
        }
        if (entity.state == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindBlob(2, entity.state);
        }
    }

    /**
     * walletAddress is the whole key, so inserting a card for an existing address overwrites that
     * row.
     */
    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `cards` (`walletAddress`,`state`) VALUES (?,?)";
    }
}
