package team.sls.digrass.storage;

class DeleteCardsByAddressQuery extends androidx.room.ha {
    final CardDaoImpl database;

    DeleteCardsByAddressQuery(final CardDaoImpl dao, final androidx.room.aa roomDatabase) {
        super(roomDatabase);
        this.database = dao;
    }

    @Override
    public String c() {
        // LIKE ignores ASCII case and treats % and _ as wildcards, so several rows may go.
        return "delete from cards where walletAddress LIKE ?";
    }
}
