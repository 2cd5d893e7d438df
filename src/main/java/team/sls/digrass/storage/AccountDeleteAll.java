/*
 * Gives Room the statement that removes every row of the accounts table, compiled once and shared
 * through SharedSQLiteStatement.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class AccountDeleteAll extends SharedSQLiteStatement
{
    final AccountDaoImpl daoImpl;

    AccountDeleteAll(AccountDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from accounts";
    }
}
