package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class BalanceDeleteByAddress extends SharedSQLiteStatement
{
    final BalanceDaoImpl daoImpl;

    BalanceDeleteByAddress(BalanceDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        // like makes % and _ in the address wildcards, so several rows may go.
        return "delete from balances where walletAddress like ?";
    }
}
