/*
 * Gives Room the statement that removes every row of the balances table, compiled once and shared
 * through SharedSQLiteStatement.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class BalanceDeleteAll extends SharedSQLiteStatement
{
    final BalanceDaoImpl daoImpl;

    BalanceDeleteAll(BalanceDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from balances";
    }
}
