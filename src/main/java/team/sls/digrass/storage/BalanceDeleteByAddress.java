/*
 * Gives Room the shared statement that deletes balances rows whose walletAddress exactly equals
 * one bound parameter, with no LIKE case folding or wildcards.
 */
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
        return "delete from balances where walletAddress = ?";
    }
}
