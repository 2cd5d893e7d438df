package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class WalletDeleteByAddress extends SharedSQLiteStatement
{
    final WalletDaoImpl daoImpl;

    WalletDeleteByAddress(WalletDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        // Matches on the address column with like, so % and _ act as wildcards.
        return "delete from wallets where address like ?";
    }
}
