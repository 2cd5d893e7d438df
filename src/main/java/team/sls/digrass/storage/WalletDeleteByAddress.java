/*
 * Gives Room the shared statement that deletes wallets rows whose address column exactly equals
 * one bound parameter, with no LIKE matching.
 */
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
        return "delete from wallets where address = ?";
    }
}
