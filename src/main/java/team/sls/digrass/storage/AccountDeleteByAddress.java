/*
 * Gives Room the shared statement that deletes accounts rows whose walletAddress exactly equals
 * one bound parameter, with no LIKE case folding or wildcards.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class AccountDeleteByAddress extends SharedSQLiteStatement
{
    final AccountDaoImpl daoImpl;

    AccountDeleteByAddress(AccountDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from accounts where walletAddress = ?";
    }
}
