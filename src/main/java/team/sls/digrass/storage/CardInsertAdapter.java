package team.sls.digrass.storage;

import a.n.a.f;

class CardInsertAdapter extends androidx.room.E<CardEntity> {
    final CardDaoImpl database;

    CardInsertAdapter(final CardDaoImpl dao, final androidx.room.aa roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    /**
     * Positions 1 and 2 match the two placeholders in c(). A null field takes the one-argument
     * call instead of being passed on.
     */
    @Override
    public void a(final f statement, final CardEntity entity) {
        if (entity.walletAddress == null) {
            statement.a(1);
        }
        else {
            statement.a(1, entity.walletAddress);
        }
        if (entity.state == null) {
            statement.a(2);
        }
        else {
            statement.a(2, entity.state);
        }
    }

    /**
     * walletAddress is the whole key, so inserting a card for an existing address overwrites that
     * row.
     */
    @Override
    public String c() {
        return "INSERT OR REPLACE INTO `cards` (`walletAddress`,`state`) VALUES (?,?)";
    }
}
