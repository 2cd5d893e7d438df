/*
 * Gives Room the shared statement that deletes terminals rows whose walletAddress exactly equals
 * one bound parameter, with no LIKE case folding or wildcards.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class TerminalDeleteByAddress extends SharedSQLiteStatement
{
    final TerminalDaoImpl daoImpl;

    TerminalDeleteByAddress(TerminalDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from terminals where walletAddress = ?";
    }
}
