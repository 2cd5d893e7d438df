package team.sls.digrass.storage;

class UpdateCardStateQuery extends androidx.room.ha {
    final CardDaoImpl database;

    UpdateCardStateQuery(final CardDaoImpl dao, final androidx.room.aa roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    @Override
    public String c() {
        // LIKE ignores ASCII case and treats % and _ in the address as wildcards.
        return "UPDATE cards SET state=? WHERE walletAddress LIKE ?";
    }
}
