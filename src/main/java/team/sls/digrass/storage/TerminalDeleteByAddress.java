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
        // like makes % and _ in the address wildcards, so several rows may go.
        return "delete from terminals where walletAddress LIKE ?";
    }
}
