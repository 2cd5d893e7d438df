/*
 * Gives Room the statement that removes every row of the terminals table, compiled once and shared
 * through SharedSQLiteStatement.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class TerminalDeleteAll extends SharedSQLiteStatement
{
    final TerminalDaoImpl daoImpl;

    TerminalDeleteAll(TerminalDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from terminals";
    }
}
